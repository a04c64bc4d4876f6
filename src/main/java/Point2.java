/**
 * Mutable x, y point with player and stone fields and a shared cell size.
 */
public final class Point2
{
  public static int cellSize = 14;
  public int x;
  public int y;
  public int playerId;
  public int stone;

  public Point2(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
