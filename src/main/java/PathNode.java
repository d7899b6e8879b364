/**
 * PathNode -- one cell of the path search in GameCanvas2 (searchPath, findNode, relaxChildren)
 */
public final class PathNode {
    public int col;
    public int row;
    public int cost;         // steps from the search's start, 10 per cell
    public int heuristic;    // cells left to the search's end
    public int total;        // cost + heuristic, the open list is ordered by it
    public int childCount;
    public PathNode parent = null;
    // one child per direction: right, up, left, down
    public PathNode[] children = new PathNode[4];

    public PathNode(GameCanvas2 game) {
    }

    public PathNode(GameCanvas2 game, int col, int row) {
        this.col = col;
        this.row = row;
    }
}
