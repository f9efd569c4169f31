/*
 * Subclasses implement the cursor-taking bind and view-type methods, and the adapter moves the
 * cursor to the position before calling them. A null cursor shows an empty list.
 */
package com.baidu.ocrcollection.lib.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: the subclass binds and types the cursor's row at the
 * position. The cursor belongs to whoever supplies it (a loader closes its own).
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * May be null; getItemCount then reports 0, so the bind and type methods are never reached
     * with it.
     */
    private Cursor cursor;

    RecyclerViewCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Subclasses read columns of the current row only, so the move must come first.
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void swapCursor(Cursor newCursor) {
        // The old cursor is not closed here; its owner keeps that job.
        cursor = newCursor;
        notifyDataSetChanged();
    }
}
