public final class Point2
{
  public static int DEFAULT_SIZE = 14;
  public int x;
  public int y;
  public int cellWidth;
  public int cellHeight;

  public Point2(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
