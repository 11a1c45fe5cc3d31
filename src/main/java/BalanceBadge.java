/**
 * Keeps a text panel showing a chip amount in step with the wallet, using a cached bundle whose
 * slots supply the panel and a card frame. loadBundle must run before loadData, and loadData
 * before any method that reads betPanel or chipsCard. resetBets drops both and releases the
 * bundle.
 */
public final class BalanceBadge extends ObserverBase
{

  public ParagraphLayout betPanel;
  public Frame chipsCard;
  public CacheSlot bundle;
    
    public final void resetBets()
    {
        betPanel = null;
        if(chipsCard != null)
        {
            chipsCard.setOwner(null);
            chipsCard = null;
        }
        ElementCache.releaseElement(bundle);
    }

    public final void setBetCard(Frame chipsCard)
    {
        // The field, not the parameter of the same name, is reparented under the given frame
        // before the panel is refreshed.
        this.chipsCard.setOwner(chipsCard);
        pushBet();
    }

    private void applyBet(boolean applied)
    {
        // Writes the balance only when the panel text differs from it, so a matching value is left
        // alone.
        if(!isBetMatched(applied))
            betPanel.setText(new ShortString(HoldemGame.getInstance2().getWallet().balance));
    }

    public final void setEnabled(boolean isEnabled)
    {
        chipsCard.setVisibleFlag(isEnabled);
    }

    private boolean isBetMatched(boolean withinGroup)
    {
        int pool;
        if(withinGroup)
            pool = currentBet();
        else
            pool = HoldemGame.getInstance2().getWallet().balance;
        // Parses the panel text as an int and compares it with the chosen amount; a balance of 500
        // and a panel showing 500 count as matched.
        int diff = pool - betPanel.text.toInt();
        if(diff == 0)
            return true;
        return false;
    }

    public final void pushBet()
    {
        betPanel.setText(new ShortString(currentBet()));
    }

    public final void raiseToCall()
    {
        applyBet(false);
    }

    public final void loadData()
    {
        CacheSlot bundle = this.bundle;
        chipsCard = Frame.cast(bundle.node.getSlot(0));
        ParagraphLayout panel = ParagraphLayout.cast2(bundle.node.getSlot(2));
        bundle.node.getSlot(1);
        bundle.node.getSlot(3);
        betPanel = panel;
    }

    public final boolean isCalled()
    {
        return isBetMatched(false);
    }

    public final void loadBundle()
    {
        bundle = ElementCache.obtainElement(0x88011);
    }

    private int currentBet()
    {
        Wallet wallet = HoldemGame.getInstance2().getWallet();
        int viewBalance = wallet.lastBalance;
        // -1 marks that no last balance is stored, so the live balance is used instead.
        if(viewBalance == -1)
            viewBalance = wallet.balance;
        return viewBalance;
    }
}
