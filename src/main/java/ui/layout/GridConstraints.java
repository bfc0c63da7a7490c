package ui.layout;

/**
 * Where a child of a {@link ContainerLayout} goes: its top-left corner and its size; a width or height of -1 means the
 * child's preferred one.
 */
public class GridConstraints {

    int x;
    int y;
    int width;
    int height;

    public GridConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
