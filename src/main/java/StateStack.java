public final class StateStack
{

    public int stack[];
    public int top;
    public boolean pending;

    private void push(int i)
    {
        stack[++top] = i;
    }

    public StateStack()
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
        Game instance = Game.getInstance();
        int i = peek();
        if(i == 2)
        {
            StartupTask task = instance.getStartupTask();
            if(!pending)
            {
                task.begin();
                pending = true;
            }
            if(task.isComplete())
            {
                task.complete(true);
                pop();
            }
        } else
        if(i == 4)
        {
            int j = instance.getSync().getStatus();
            if(j == 3 || j == 2)
                i = pop();
        }
        if(i == 5)
        {
            short selection = instance.getOptions().getSelection();
            if(selection != 2 && selection != 1 && selection != Preference.current())
                Preference.set(selection);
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
            instance.getDispatcher().dispatch(-101);
            i = pop();
        }
        return i == 8;
    }

    private int peek()
    {
        return stack[top];
    }
}
