// Stand-in for DraggablePanel (com.github.pedrovgs): hears where the dragged player ended up.
package com.github.pedrovgs;

public interface DraggableListener {
    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();
}
