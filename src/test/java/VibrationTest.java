/*
 * Replaces the emulator's device with a dynamic proxy that records each vibrate argument and
 * forwards every call to the real device. The sound controller is asked to vibrate before and
 * after the second Options entry switches vibration off. The first request must reach the phone
 * and the second must not. The finally block restores the real device whether the assertions pass
 * or fail, so later tests run against it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The vibration switch in Options: on, a pulse reaches the phone; switched off, none does. */
public class VibrationTest {
    @Test
    public void switchedOffVibrationNoLongerReachesThePhone() {
        GameRunner.startToMainMenu(null);
        final List<Integer> pulses = new ArrayList<>();
        final Device phone = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        // args[0] is the duration given to vibrate; collected in call order, a
                        // single 300 pulse prints as "[300]".
                        pulses.add((Integer) args[0]);
                    }
                    // Forwarding every call, not just vibrate, keeps the running MIDlet working on
                    // the real device.
                    return method.invoke(phone, args);
                }));
        try {
            assertTrue(SettingsSerializer.isVibrationOn());
            GameRunner.onGameThread(() -> GameRunner.game().getSoundController().vibrate(300));
            assertEquals("[300]", pulses.toString());

            GameRunner.press(GameRunner.DOWN);
            GameRunner.press(GameRunner.FIRE);
            GameRunner.waitForScreen(OptionsScreen.class);
            GameRunner.press(GameRunner.DOWN);
            GameRunner.press(GameRunner.FIRE);
            GameRunner.press(GameRunner.RIGHT_SOFT);
            GameRunner.waitFor("the apply question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup,
                    5000);
            GameRunner.press(GameRunner.LEFT_SOFT);
            GameRunner.waitForScreen(MainMenu.class);
            assertFalse(SettingsSerializer.isVibrationOn());

            // Clearing the list keeps the earlier pulse out of the check below, so only calls made
            // after vibration is off are counted.
            pulses.clear();
            GameRunner.onGameThread(() -> GameRunner.game().getSoundController().vibrate(300));
            assertEquals("[]", pulses.toString());
        } finally {
            DeviceFactory.setDevice(phone);
        }
    }
}
