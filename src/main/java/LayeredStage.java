/**
 * Session that adds an optional BalanceBadge dialog and HighlightBar menu, running each lifecycle
 * step on them after the base class: initHandle creates the dialog and loads its bundle,
 * loadPayload loads its data and builds the menu view, onUpdate redraws both, and shutdown
 * releases them and stops all sounds before the base shutdown. isFinished also waits for the menu
 * to report it is allocated. menu is never assigned in this class, so its steps run only when
 * other code sets it.
 */
public class LayeredStage extends Session
{
    public BalanceBadge dialog;

    public HighlightBar menu;

    public LayeredStage(int x, int y)
    {
        super(x, y);
        flags = 2;
    }

    @Override
    public boolean checkInput(int key)
    {
        if (super.checkInput(key))
        {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isFinished()
    {
        boolean una = true;
        if (menu != null)
            una = menu.isAllocated();

        if (super.isFinished() && una)
        {
            return true;
        }
        return false;
    }

    @Override
    public void loadPayload()
    {
        super.loadPayload();

        if (dialog != null)
            dialog.loadData();

        if (menu != null)
            menu.createView();
    }

    @Override
    public void shutdown()
    {

        if (dialog != null)
        {
            dialog.resetBets();
            // Clearing the dialog after resetBets makes closeDialog and onUpdate skip it once the
            // session has shut down.
            dialog = null;
        }

        if (menu != null)
            menu.release();

        SoundController.stopAll();

        super.shutdown();
    }

    public final void closeDialog()
    {
        if (dialog != null)
            dialog.pushBet();
    }

    public void createDialog()
    {
        dialog = new BalanceBadge();
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        if (dialog != null)
            dialog.setBetCard(loader);

        if (menu != null)
        {
            menu.draw(loader);
            menu.setEnabled(false);
        }
    }

    @Override
    public final void initHandle()
    {
        super.initHandle();
        createDialog();
        if (dialog != null)
            dialog.loadBundle();

        if (menu != null)
            menu.allocate();
    }
}
