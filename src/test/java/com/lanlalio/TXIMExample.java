/*
 * Runs the TXIM module once, the way a host and JS would, and prints every event and callback JS
 * would get. It gives a ReactApplicationContext an event emitter that prints and takes the module
 * from TXIMPackage. It writes a text file and a 4×3 PNG to send. A scripted session then follows:
 * a refused and an accepted sign-in, sends of each kind from several path forms, history pages,
 * and alice receiving what bob left for her.
 */
package com.lanlalio;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the React Native host's part and calls TXIM as JS would, printing what JS gets:
 * mvn -q test -Dtest=TXIMExample
 */
@RunWith(RobolectricTestRunner.class)
public class TXIMExample {
  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Each emit goes to stdout, so the printed lines show the events JS would hear, each with its
    // payload.
    ctx.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (name, data) -> System.out.println("JS event " + name + ": " + data));
    // The package returns a single-item list of NativeModule, so get(0) is the module and the cast
    // is needed to call its methods.
    TXIMModule txim = (TXIMModule) new TXIMPackage().createNativeModules(ctx).get(0);
    Callback print = args -> System.out.println("JS callback: " + Arrays.toString(args));
    File note = new File(ctx.getCacheDir(), "a note.txt");
    Files.writeString(note.toPath(), "hello from the example");
    File image = new File(ctx.getCacheDir(), "dot.png");
    ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);

    txim.initSDK(1400000001);
    txim.getVersion();
    txim.checkLoginStatus(print);
    txim.login("alice", "alice-sig");
    txim.checkLoginStatus(print);
    txim.joinGroup("room", "hi");
    txim.logout();
    // The stub's login refuses an empty userSig with ERR_INVALID_PARAMETERS, so this shows a
    // refused sign-in.
    txim.login("bob", "");
    txim.login("bob", "bob-sig");
    txim.joinGroup("room", "hi");
    txim.sendGroupTextMessage("hello room", "room", "send-1");
    txim.sendC2CTextMessage("command:call", "alice", "send-2");
    // Encoding with "/" allowed keeps the folder separators but escapes the space in "a note.txt"
    // as %20.
    txim.sendGroupFileMessage("file://" + Uri.encode(note.getPath(), "/"), "a note.txt", "room", "send-3");
    txim.sendC2CFileMessage("content:/" + note.getPath(), "a note.txt", "alice", "send-4");
    txim.sendGroupImageMessage("file://" + image.getPath(), "room", "send-5");
    txim.sendC2CImageMessage(image.getPath(), "alice", "send-6");
    txim.sendC2CCustomMessage("command:ring", "alice", "send-7");
    // Bob never joined "hall", so the stub's sendMessage answers send-8 with ERR_NOT_GROUP_MEMBER.
    txim.sendGroupTextMessage("hello hall", "hall", "send-8");
    txim.getGroupHistoryMessageList("", "bob", "room", 2, print);
    txim.getGroupHistoryMessageList("next", "bob", "room", 2, print);
    txim.getGroupHistoryMessageList("", "bob", "room", 1, print);
    ShadowLooper.idleMainLooper(); // the main thread hands on the SDK's later answers
    txim.logout();

    System.out.println("-- alice logs in and receives what was sent to her");
    // The stub hands alice, at login, the messages queued for her while she was out: the
    // one-to-one sends and those to "room".
    txim.login("alice", "alice-sig");
    ShadowLooper.idleMainLooper();
    txim.quitGroup("room");
    txim.logout();
    txim.login("bob", "bob-sig");
    txim.sendC2CTextMessage("command:hangup", "alice", "send-9");
    txim.logout();
    System.out.println("-- after uninitSDK alice logs in and hears nothing");
    txim.uninitSDK();
    txim.login("alice", "alice-sig");
  }
}
