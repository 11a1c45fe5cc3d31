/**
 * Runs startup stages kept as a stack of codes, with 2 on top, then 4, 5, 6 and 7, and 8 at the
 * bottom. step is called repeatedly. Each call works on the top stage, and because the checks run
 * in ascending order, several stages can finish in one call. pending records that a stage's
 * background work has started so it starts only once, and pop clears it. step returns true once 8
 * is on top, and 8 is never popped.
 */
public final class StartupSequence
{

    public int stack[];
    public int top;
    public boolean pending;

    private void push(int i)
    {
        // Pre-increment, so the first push lands at index 0 when top starts at -1.
        stack[++top] = i;
    }

    public StartupSequence()
    {
        top = -1;
        stack = null;
        stack = new int[9];
        push(8);
        push(7);
        push(6);
        push(5);
        push(4);
        push(2);
    }

    private int pop()
    {
        pending = false;
        top--;
        return peek();
    }

    public final boolean step()
    {
        HoldemGame instance = HoldemGame.getInstance2();
        int i = peek();
        // After stage 2 is popped, i is not updated, so the later stages wait for the next call.
        if(i == 2)
        {
            LoadingIcon task = instance.getLoadingIcon();
            if(!pending)
            {
                task.acquire();
                pending = true;
            }
            if(task.isAcquired())
            {
                task.setShown(true);
                pop();
            }
        } else
        if(i == 4)
        {
            // startRound is called again on every step until it returns 2 or 3.
            int j = instance.getSaveStore().startRound();
            if(j == 3 || j == 2)
                i = pop();
        }
        if(i == 5)
        {
            short selection = instance.getLanguageTable().getSelected();
            // The language is stored only when the selection is neither 1 nor 2 and differs from
            // the saved one.
            if(selection != 2 && selection != 1 && selection != SettingsSerializer.getLanguage())
                SettingsSerializer.setLanguage(selection);
            i = pop();
        }
        if(i == 6)
        {
            ResourceTask loader = instance.getResourceTask();
            if(!pending)
            {
                loader.begin();
                pending = true;
            }
            if(loader.isComplete())
            {
                loader.finish();
                i = pop();
            }
        }
        if(i == 7)
        {
            // Sends key code -101 once, then moves on to the final stage.
            instance.getCommandHandler().handleKey(-101);
            i = pop();
        }
        return i == 8;
    }

    private int peek()
    {
        return stack[top];
    }
}
