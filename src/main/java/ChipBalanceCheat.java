/**
 * Sets the wallet balance to exactly amount by spending all of it and adding amount.
 */
public final class ChipBalanceCheat extends CheatCode
{
    public void onUpdate()
    {
    }

    public void pause(final int amount)
    {
        final Wallet wallet = HoldemGame.getInstance2().getWallet();

        wallet.spend(wallet.balance);
        wallet.addBalance(amount);
        wallet.clearLast();
    }
}
