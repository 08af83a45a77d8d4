/*
 * Checks each TXIM entry point through the module that TXIMPackage hands the host, reading what JS
 * gets from a list of emitted events. Each test gets a new context, a new module and an
 * initialized SDK, and uninitSDK runs after it. A test acts as several users in turn: the stub
 * tracks a single logged-in user, so messages sent to someone logged out are queued and reach JS
 * only when that user logs in. Answers the stub posts to the main looper arrive only after the
 * looper is idled.
 */
package com.lanlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Drives TXIM as JS would, through the module that TXIMPackage hands the host. */
@RunWith(RobolectricTestRunner.class)
public class TXIMModuleTest {
  // The SDK lives as long as the process, so every test has users and a group of its own.
  private static int run;
  /**
   * JUnit makes a new instance for each test, and the fields start in order, so run goes up once
   * per test and alice, bob and group share the number, e.g. alice2, bob2, group2.
   */
  private final String alice = "alice" + ++run;
  private final String bob = "bob" + run;
  private final String group = "group" + run;
  private final List<Object[]> events = new ArrayList<>();
  private ReactApplicationContext ctx;
  private TXIMModule txim;

  @Before
  public void start() {
    ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    ctx.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (name, data) -> events.add(new Object[] {name, data instanceof Map ? new HashMap<>((Map<?, ?>) data) : data}));
    txim = (TXIMModule) new TXIMPackage().createNativeModules(ctx).get(0);
    txim.initSDK(1400000001);
  }

  @After
  public void stop() {
    // The stub's managers live in static fields and outlast the test, so each module is
    // uninitialized before the next test makes its own.
    txim.uninitSDK();
  }

  /** The payload of the last event of that name, or null when there is none. */
  @SuppressWarnings("unchecked")
  private Map<String, Object> last(String name) {
    // Later matches overwrite earlier ones, so the newest payload wins; events that never came
    // give null.
    Map<String, Object> payload = null;
    for (Object[] event : events) {
      if (event[0].equals(name)) {
        payload = (Map<String, Object>) event[1];
      }
    }
    return payload;
  }

  private boolean sent(String name) {
    return events.stream().anyMatch(event -> event[0].equals(name));
  }

  private void loginAndJoin(String user) {
    txim.login(user, "sig");
    txim.joinGroup(group, "hello");
  }

  /** Bob sends to alice; then alice logs in, and what she receives reaches JS. */
  private String aliceReceivesWhatBobSends(Runnable send) {
    // Alice joins first so the group send includes her, then logs out so what bob sends is queued
    // for her until her login below.
    loginAndJoin(alice);
    txim.logout();
    loginAndJoin(bob);
    send.run();
    Map<String, Object> result = last("SendMessageResult");
    // Callers must send with the callbackId "id1", which this checks.
    assertEquals("id1", result.get("callbackId"));
    assertNotNull(result.get("ID"));
    txim.logout();
    txim.login(alice, "sig");
    return (String) result.get("ID");
  }

  /** Reads the file behind the url of the last GroupMessage, once the SDK has answered it. */
  private String receivedFile() throws Exception {
    // The stub's getUrl posts its answer to the main looper, so the url appears only once the
    // looper runs.
    shadowOf(Looper.getMainLooper()).idle();
    return Files.readString(new File(Uri.parse((String) last("GroupMessage").get("url")).getPath()).toPath());
  }

  private boolean logged(String text) {
    return ShadowLog.getLogsForTag("TXIM").stream().anyMatch(item -> item.msg.contains(text));
  }

  @Test
  public void thePackageHandsTheHostTheTXIMModule() {
    assertEquals("TXIM", txim.getName());
  }

  @Test
  public void initSDKConnectsAndUninitSDKStopsMessageEvents() {
    // initSDK already ran in start(), so its connect log is there before anything else is called.
    assertTrue(logged("init:onConnected"));
    loginAndJoin(alice);
    txim.logout();
    loginAndJoin(bob);
    txim.sendGroupTextMessage("hi", group, "id1");
    txim.logout();
    txim.uninitSDK();
    txim.login(alice, "sig");
    // Bob's message was queued for alice, so her login delivers it, yet no GroupMessage event
    // reaches JS after uninitSDK.
    assertFalse(sent("GroupMessage"));
  }

  @Test
  public void getVersionLogsIt() {
    txim.getVersion();
    assertTrue(logged("version:"));
  }

  @Test
  public void checkLoginStatusGivesTheStatusCode() {
    List<Object> codes = new ArrayList<>();
    // The stub keeps the login across tests, so this clears any user an earlier test left logged
    // in; with nobody logged in, the stub just answers an error.
    txim.logout();
    txim.checkLoginStatus(args -> codes.add(args[0]));
    txim.login(alice, "sig");
    txim.checkLoginStatus(args -> codes.add(args[0]));
    // The stub's codes: 3 for logged out, then 1 once alice logs in.
    assertEquals(List.of(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.V2TIM_STATUS_LOGINED), codes);
  }

  @Test
  public void loginSendsTimLoginOKAndARefusedLoginOnlyLogs() {
    txim.login(alice, "");
    assertFalse(sent("timLoginOK"));
    txim.login(alice, "sig");
    assertTrue(sent("timLoginOK"));
  }

  @Test
  public void joinGroupSendsJoinGroupOKAndQuitGroupLeavesIt() {
    loginAndJoin(alice);
    assertTrue(sent("JoinGroupOK"));
    txim.quitGroup(group);
    txim.sendGroupTextMessage("hi", group, "id2");
    // The stub refuses a send to a group the sender has left, so the result carries a code and the
    // same callbackId.
    assertEquals("id2", last("SendMessageResult").get("callbackId"));
    assertNotNull(last("SendMessageResult").get("code"));
  }

  @Test
  public void aSentTextReachesTheGroup() {
    String id = aliceReceivesWhatBobSends(() -> txim.sendGroupTextMessage("hi all", group, "id1"));
    assertEquals(id, last("GroupMessage").get("ID"));
    assertEquals("hi all", last("GroupMessage").get("message"));
    assertEquals(bob, last("GroupMessage").get("sender"));
  }

  @Test
  public void aSentFileArrivesWithItsUrl() throws Exception {
    File file = new File(ctx.getCacheDir(), "a note.txt");
    Files.writeString(file.toPath(), "some text");
    String id = aliceReceivesWhatBobSends(() ->
        txim.sendC2CFileMessage("file://" + Uri.encode(file.getPath(), "/"), "note.txt", alice, "id1"));
    // The stub's file copy reports percentages through onProgress, so at least one event carries
    // "progress".
    assertTrue(events.stream().anyMatch(event -> event[1] instanceof Map && ((Map<?, ?>) event[1]).containsKey("progress")));
    assertEquals("some text", receivedFile());
    assertEquals(id, last("GroupMessage").get("ID"));
    assertEquals("note.txt", last("GroupMessage").get("message"));
    // a document picker's content URI
    Uri picked = Uri.parse("content://com.example.documents/document/7");
    // Robolectric serves these bytes for the URI, so the module must read the picked file through
    // the content resolver.
    shadowOf(ctx.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("picked".getBytes()));
    aliceReceivesWhatBobSends(() -> txim.sendC2CFileMessage(picked.toString(), "picked.txt", alice, "id1"));
    assertEquals("picked", receivedFile());
  }

  @Test
  public void aSentImageArrivesAndIsSaved() throws Exception {
    File image = new File(ctx.getCacheDir(), "dot.png");
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
    String id = aliceReceivesWhatBobSends(() -> txim.sendGroupImageMessage(image.getPath(), group, "id1"));
    Map<String, Object> message = last("GroupMessage");
    assertEquals(id, message.get("ID"));
    assertEquals("img", message.get("type"));
    // 3 is the width of the 3×2 PNG written above.
    assertEquals(3, message.get("width"));
    // The image is saved under that folder and uuid; delete() returns true only if the file was
    // there, and removes it.
    assertTrue(new File("/sdcard/im/image/myUserID" + message.get("uuid")).delete());
  }

  @Test
  public void sentCustomDataArrives() {
    String id = aliceReceivesWhatBobSends(() -> txim.sendC2CCustomMessage("command:ring", alice, "id1"));
    assertEquals(id, last("C2CMessage").get("ID"));
    assertEquals("command:ring", last("C2CMessage").get("message"));
  }

  @Test
  public void aOneToOneTextReachesJSOnlyAsACommand() {
    aliceReceivesWhatBobSends(() -> txim.sendC2CTextMessage("hello", alice, "id1"));
    // A plain one-to-one text does not reach JS; the same send with a "command:" prefix does.
    assertFalse(sent("C2CMessage"));
    aliceReceivesWhatBobSends(() -> txim.sendC2CTextMessage("command:call", alice, "id1"));
    assertEquals("command:call", last("C2CMessage").get("message"));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void groupHistoryComesPageByPage() {
    loginAndJoin(bob);
    List<String> ids = new ArrayList<>();
    for (String text : new String[] {"one", "two", "three"}) {
      txim.sendGroupTextMessage(text, group, "id1");
      // The IDs stay in send order, so ids.get(2) is the newest, "three".
      ids.add((String) last("SendMessageResult").get("ID"));
    }
    List<Map<String, Object>> pages = new ArrayList<>();
    // An empty msgID asks for the newest page and "next" for the page after the last one given;
    // the final "" starts again from the newest.
    for (String msgID : new String[] {"", "next", "next", ""}) {
      txim.getGroupHistoryMessageList(msgID, bob, group, 2, args -> pages.add((Map<String, Object>) args[0]));
    }
    // Worked: history is one, two, three; page 0 takes three and two and ends at two; page 1 takes
    // one, so count is 1 and it is complete; page 2 has nothing left; page 3 restarts, ending at
    // two again.
    assertEquals(false, pages.get(0).get("isCompleted"));
    assertEquals(ids.get(1), pages.get(0).get("lastMsgId"));
    List<Map<String, Object>> newest = (List<Map<String, Object>>) pages.get(0).get("msgList");
    assertEquals(ids.get(2), newest.get(0).get("ID"));
    assertEquals("three", ((Map<String, Object>) newest.get(0).get("msg")).get("message"));
    assertEquals(true, pages.get(1).get("isCompleted"));
    assertEquals(1, pages.get(1).get("count"));
    assertEquals(ids.get(0), pages.get(1).get("lastMsgId"));
    assertEquals(Map.of("isCompleted", true, "count", 0), pages.get(2));
    assertEquals(pages.get(0).get("lastMsgId"), pages.get(3).get("lastMsgId"));
  }

  @Test
  public void groupHistoryWaitsForFileUrlsKeepsCustomDataAndAnswersARefusal() throws Exception {
    File file = new File(ctx.getCacheDir(), "h.txt");
    Files.writeString(file.toPath(), "x");
    loginAndJoin(bob);
    txim.sendGroupFileMessage(file.getPath(), "h.txt", group, "id1");
    // Sent through the stub itself with HYJYSendCallback, without going through the module, as a
    // message from another client would be.
    V2TIMMessageManager manager = V2TIMManager.getMessageManager(); // another client's custom data
    manager.sendMessage(manager.createCustomMessage("command:ring".getBytes()), null, group,
        V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, "id2"));
    List<String> answers = new ArrayList<>(); // as JS gets them, when they are handed on
    txim.getGroupHistoryMessageList("", bob, group, 20, args -> answers.add(args[0].toString()));
    // The file's url comes from a posted answer, so the first history answer reaches the list only
    // when the looper runs.
    shadowOf(Looper.getMainLooper()).idle();
    txim.quitGroup(group);
    // Bob has left the group, so the stub refuses the history and the second answer carries a
    // code.
    txim.getGroupHistoryMessageList("", bob, group, 20, args -> answers.add(args[0].toString()));
    assertTrue(answers.get(0).contains("message=command:ring"));
    assertTrue(answers.get(0).contains("url=file:"));
    assertTrue(answers.get(1).contains("code="));
  }

  @Test
  public void aSendBeforeLoginGivesTheErrorEventWithItsCallbackId() {
    // With nobody logged in, the stub's sendMessage fails at once, so the result has a code but no
    // ID.
    txim.logout();
    txim.sendC2CTextMessage("hi", alice, "id3");
    assertEquals("id3", last("SendMessageResult").get("callbackId"));
    assertFalse(last("SendMessageResult").containsKey("ID"));
  }
}
