/**
 * Options menu with two rows, sound (row 0) and vibration (row 1), each toggled by its own key
 * code or by keys 3 and 4 on the selected row. A toggle is written to SettingsSerializer at once
 * and shown as text slot 5 (on) or 6 (off). savedSound and savedVibration hold the values from
 * when the screen opened or applyChanges last ran. Leaving with key -102 after a change goes
 * through key -39 first; finish then restores the saved values and sends -102 again.
 */
public final class OptionsScreen extends MenuScreen
{
    public boolean sound;
    public boolean vibration;
    public boolean savedSound;
    public boolean savedVibration;
    public boolean leaving;

    public OptionsScreen(int kind, int typeCode)
    {
        super(kind, typeCode);
        listener = new MenuCursor();
        menu = new HighlightBar();
        sound = SettingsSerializer.isSoundOn();
        vibration = SettingsSerializer.isVibrationOn();
        savedSound = sound;
        savedVibration = vibration;
    }

    public final void onUpdate()
    {
        super.onUpdate();
        ColumnLayout.arrangeRowDefault(list, 0);
        showValue(0, sound);
        showValue(1, vibration);
    }

    private void showValue(int row, boolean on)
    {
        ParagraphLayout label = ParagraphLayout.cast2(list.tabAt(row).getChild(1));
        label.setText(ShortString.of(stream.getSlot(on ? 5 : 6)));
    }

    private void toggle(int row)
    {
        if (row == 0)
        {
            sound = !sound;
            SettingsSerializer.setSoundOn(sound);
            showValue(0, sound);
        }
        else if (row == 1)
        {
            vibration = !vibration;
            SettingsSerializer.setVibrationOn(vibration);
            showValue(1, vibration);
        }
    }

    public final boolean checkInput(int key)
    {
        if (key == -54)
        {
            toggle(0);
            return true;
        }
        if (key == -61)
        {
            toggle(1);
            return true;
        }
        if (key == -102 && (sound != savedSound || vibration != savedVibration))
        {
            leaving = true;
            return super.checkInput(-39);
        }
        return super.checkInput(key);
    }

    public final boolean consumeKey(int key)
    {
        if ((key == 3 || key == 4) && list.selected >= 0 && list.selected < 2)
        {
            toggle(list.selected);
            return true;
        }
        return super.consumeKey(key);
    }

    public final void applyChanges()
    {
        savedSound = sound;
        savedVibration = vibration;
    }

    public final void finish()
    {
        super.finish();
        if (leaving)
        {
            leaving = false;
            sound = savedSound;
            vibration = savedVibration;
            SettingsSerializer.setSoundOn(sound);
            SettingsSerializer.setVibrationOn(vibration);
            // leaving is already cleared and the restored values now match the saved ones, so this
            // -102 goes straight to the base menu instead of starting the detour again.
            checkInput(-102);
        }
    }
}
