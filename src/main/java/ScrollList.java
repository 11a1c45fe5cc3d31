/**
 * A HandlerFrame subclass that adds no fields or behaviour of its own.
 */
public class ScrollList extends HandlerFrame
{
    public ScrollList()
    {

    }
}
