/*
 * Tests whether a point falls inside a node's laid-out rectangle in root coordinates, answering
 * false unless both the node and the tail of its inner coordinator are attached.
 */
package app.ui;

import app.geometry.Offsets;
import app.layout.Coordinator;
import app.layout.LayoutNodes;
import app.modifier.ModifierNode;
import app.node.NodeHandle;
import app.position.LayoutKt;

public abstract class BoundsChecks {
    // True when the point lies inside the attached node's bounds in root coordinates.
    public static final boolean containsPoint(NodeHandle node, long point) {
        boolean inside = false;
       // The node is cast to ModifierNode, so any other handle type fails with ClassCastException.
       if (((ModifierNode) node).node.isAttached) {
          Coordinator coordinator = (Coordinator) LayoutNodes.requireLayoutNode(node).nodes.innerCoordinator;
          // The root position is only asked for once the coordinator's tail is attached as well.
          if (coordinator.tail().isAttached) {
              // The low 32 bits give the height and the high 32 bits the width: a 100 by 40 size
              // unpacks as (int) size = 40 and size >> 32 = 100.
              long size = coordinator.measuredSize;
              long position = LayoutKt.positionInRoot(coordinator);
             float left = Offsets.getX(position);
             float top = Offsets.getY(position);
             float bottom = (float)((int)size) + top;
             float pointX = Offsets.getX(point);
             // Both edges are inclusive, so with left 10 and width 100, x = 10 and x = 110 both
             // count as inside.
             if (left <= pointX && pointX <= (float)((int)(size >> 32)) + left) {
                float pointY = Offsets.getY(point);
                if (top <= pointY && pointY <= bottom) {
                   inside = true;
                }
             }
          }
       }

      return inside;
   }
}
