package app.recommendations.cell;

import android.util.SparseArray;
import android.view.View;

import java.util.Stack;

/**
 * Pools detached views by int type. recycle pushes a view onto that type's stack, creating the
 * stack on first use, and obtain pops the most recently recycled view or returns null when none is
 * left.
 */
public class ViewPool<T extends View> {
    SparseArray<Stack<T>> stacks = new SparseArray<>();

    public T obtain(int type) {
        Stack<T> stack = stacks.get(type);
        // A missing or empty stack both give null, so callers must create a view themselves.
        if (stack != null && !stack.isEmpty()) {
            return stack.pop();
        }
        return null;
    }

    public void recycle(int type, T view) {
        Stack<T> stack = stacks.get(type);
        if (stack == null) {
            stack = new Stack<T>();
            stacks.put(type, stack);
        }
        stack.add(view);
    }
}
