/*
 * Wires a popup of comment sort choices to an anchor view: construction inflates the menu,
 * replaces the anchor's click listener so a tap shows it, and installs the item handler. Picking
 * likes or time stores that order in UserPrefs; only when it differs from the stored order does it
 * log an analytics event and invoke the callback.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.Build;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

public final class PopupSortMenu {

   private final PopupMenu menu;


   public PopupSortMenu(View anchor, final Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(anchor, "anchor");
      Intrinsics.checkNotNullParameter(callback, "callback");
      // 80 is Gravity.BOTTOM, aligning the popup to the anchor's bottom.
      this.menu = new PopupMenu(anchor.getContext(), anchor, 80);
      MenuInflater inflater = this.menu.getMenuInflater();
      inflater.inflate(R.menu.menu_comment_sort, this.menu.getMenu());
      // setForceShowIcon exists only from API 29, so older devices skip forcing icons.
      if(Build.VERSION.SDK_INT >= 29) {
         this.menu.setForceShowIcon(true);
      }

      this.menu.setOnMenuItemClickListener((OnMenuItemClickListener)(new OnMenuItemClickListener() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            Intrinsics.checkNotNullExpressionValue(item, "item");
            // Compared before the write below, since afterwards the stored order always equals the
            // choice.
            boolean changed = false;
            switch(item.getItemId()) {
            case R.id.menu_sort_likes:
               if(UserPrefs.INSTANCE.getCommentOrderBy() != CommentSort.LIKES) {
                  changed = true;
               }

               // Written whether or not the order changed.
               UserPrefs.INSTANCE.setCommentOrderBy(CommentSort.LIKES);
               if(changed) {
                  Analytics.INSTANCE.logEvent("action_comment_sort_by_like");
               }
               break;
            case R.id.menu_sort_time:
               if(UserPrefs.INSTANCE.getCommentOrderBy() != CommentSort.TIME) {
                  changed = true;
               }

               UserPrefs.INSTANCE.setCommentOrderBy(CommentSort.TIME);
               if(changed) {
                  Analytics.INSTANCE.logEvent("action_comment_sort_by_time");
               }
            }

            if(changed) {
               callback.invoke();
            }

            // Returns true for every item, including ids outside both cases, which leave changed
            // false.
            return true;
         }
      }));
      anchor.setOnClickListener((OnClickListener)(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            PopupMenu popup = PopupSortMenu.this.menu;
            popup.show();
         }
      }));
   }

   public static final PopupMenu getMenu(PopupSortMenu sortMenu) {
      return sortMenu.menu;
   }
}
