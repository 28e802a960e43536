/*
 * Forwards a view click to ClickHandler.handle together with the fixed id given at construction,
 * so one handler can serve several views and tell them apart.
 */
package software.pelterel.kindersicherung.generated.callback;

import android.view.View;

public final class ClickListener implements android.view.View.OnClickListener {
    final ClickHandler handler;
    final int id;

    public ClickListener(ClickHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        handler.handle(id, v);
    }

    public interface ClickHandler {
        void handle(int id, View view);
    }
}
