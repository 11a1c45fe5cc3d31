public class ScrollList extends Board2
{
    public ScrollList()
    {

    }
}
