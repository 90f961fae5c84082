/*
 * Common base for the list's view holders: it keeps the item's root view, looks up child views
 * under it, and fetches the app's API object once, at construction, for subclasses.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.ZodiacApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
   private final ApiResponses services;
    private final View rootView;

    public BaseViewHolder( View view) {
      super(view);
      this.rootView = view;
      this.services = ZodiacApp.Companion.getApi();
   }

   public final View getView() {
      return this.rootView;
   }

   protected final ApiResponses getServices() {
      return this.services;
   }

   /**
    * Unchecked cast to whatever type the caller assigns the result to; a wrong type throws
    * ClassCastException at the caller, and an unknown id yields null.
    */
   protected final <T extends View> T findView( int id) {
         View view = this.rootView.findViewById(id);
         return (T)view;
   }

   public final void setBackgroundColorRes( int id) {
      this.rootView.setBackgroundColor(this.rootView.getContext().getColor(id));
   }

   public final void setClickAction( int colorId,  Function0<Unit> action) {
      ViewUtilsKt.transition(this.rootView, colorId, action);
   }
}
