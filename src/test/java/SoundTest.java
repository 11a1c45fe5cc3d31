/*
 * Checks that with sound on, the channel holds track 0 and that this clip is a WAV clip. Sound is
 * then switched off through Options. After that, play(175) leaves track 0 in the channel. Only
 * after setEnabled(true) does the same call load track 175, which shows the switch gates play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sound on at the start: the splash loads its music into the channel; switched off in Options, nothing more plays. */
public class SoundTest {
    @Test
    public void soundOnPlaysTheSplashMusicSoundOffPlaysNothing() {
        GameRunner.startToMainMenu(null);
        final SoundController sound = GameRunner.game().getSoundController();
        assertTrue(SettingsSerializer.isSoundOn());
        final SoundClip music = sound.slots.getTrack(0);
        assertSame(music, sound.channel.getTrack());
        assertEquals("audio/x-wav", music.info.mimeType);
        // A WAV file's first four bytes spell RIFF, so this checks the clip data itself, not just
        // its declared type.
        assertEquals("RIFF", new String(music.info.data.block, 0, 4));

        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(OptionsScreen.class);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor("the apply question", () -> GameRunner.screen().currentRequest instanceof ConfirmPopup, 5000);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitForScreen(MainMenu.class);
        assertFalse(SettingsSerializer.isSoundOn());

        GameRunner.onGameThread(() -> sound.play(175));
        assertSame(music, sound.channel.getTrack());
        GameRunner.onGameThread(() -> sound.setEnabled(true));
        GameRunner.onGameThread(() -> sound.play(175));
        // Track 175 taking the channel after enabling proves the earlier play call was blocked by
        // the switch and not by the track.
        assertSame(sound.slots.getTrack(175), sound.channel.getTrack());
    }
}
