/*
 * Holds the groups chosen in a selection mode and reports to one optional listener when the
 * selection count changes or the mode is switched.
 */
package app.ads;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupSelection {
   /**
    * getSelected() returns this live list, so changes made through it bypass the listener.
    */
   private final List<GroupEntity> selected = new ArrayList();
   private boolean enabled;
   private GroupSelection.SelectionListener listener;

   private void notifyCount() {
      if (this.listener != null) {
         this.listener.onCountChanged(this.selected.size());
      }

   }

   public void updateSelection(GroupEntity entity, boolean add) {
      // Removing first keeps the list free of duplicates by equals. Adding a group that is already
      // present moves it to the end, and add == false only removes it.
      this.selected.remove(entity);
      if (add) {
         this.selected.add(entity);
      }

      this.notifyCount();
   }

   public void clearSelection() {
      this.selected.clear();
      this.notifyCount();
   }

   public List<GroupEntity> getSelected() {
      return this.selected;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean contains(GroupEntity entity) {
      // A null entity is never reported as selected.
      return entity == null ? false : this.selected.contains(entity);
   }

   /**
    * Keeps selected groups that equals-match an entry in list, in their selection order, then
    * notifies through setSelected().
    */
   public void retainSelected(List<GroupEntity> list) {
      ArrayList arrayList = new ArrayList();
      Iterator it = this.selected.iterator();

      while(it.hasNext()) {
         GroupEntity next = (GroupEntity)it.next();
         if (list.indexOf(next) != -1) {
            arrayList.add(next);
         }
      }

      this.setSelected(arrayList);
   }

   public void setSelected(List<GroupEntity> list) {
      this.selected.clear();
      this.selected.addAll(list);
      this.notifyCount();
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      // Disabling clears the selection but only onEnabledChanged fires, not onCountChanged.
      if (!enabled) {
         this.selected.clear();
      }

      if (this.listener != null) {
         this.listener.onEnabledChanged(enabled);
      }
   }

   public void setListener(GroupSelection.SelectionListener listener) {
      this.listener = listener;
   }

   public interface SelectionListener {
      void onCountChanged(int count);

      void onEnabledChanged(boolean enabled);
   }
}
