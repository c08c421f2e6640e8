/*
 * Looks up place names for images that have coordinates but no stored address, on a background
 * thread, and writes the parts into each image entity. startResolving() refills the pending queue
 * from the database and starts a new ResolveThread only when the queue is non-empty and a network
 * is connected. The thread runs the tasks one by one. Each successful task updates the database
 * and appends its entity to results. When the current thread ends, notifyResults() hands a copy of
 * results to the listener through the handler.
 */
package app.ads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import app.gallery.data.ImageDbManager;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AddressResolver {
   /**
    * May be null; notifyResults() then posts nothing and results keep growing until a listener is
    * set.
    */
   private ResultListener listener;
   /**
    * Set by the worker to the queue size at its start; the event in AddressTask.run() fires when
    * done reaches it.
    */
   private int total;
   private int done;
   /**
    * Filled by startResolving() and drained by the worker thread. Vector methods are synchronized, so each
    * single call is atomic.
    */
   private Vector<AddressTask> pending = new Vector();
   private ConnectivityManager connectivity;
   private Geocoder geocoder;
   private boolean running = false;
   /**
    * new Handler() binds to the Looper of the constructing thread, so this class must be built on
    * a thread that has one, and listener callbacks run there.
    */
   private Handler handler = new Handler();
   /**
    * Written by the worker and drained on the handler thread, so both sides lock on this list
    * itself.
    */
   private List<Object> results = new ArrayList<>();
   // The current worker. A worker that is no longer current stops before its next task.
   private volatile ResolveThread worker;

   public AddressResolver(Context context) {
      // Uses the device configuration locale, so returned place names come in that language.
      this.geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
      this.connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   }

   /**
    * True as soon as any network reports CONNECTED; false when the service is missing or reports
    * no networks.
    */
   private boolean hasNetwork() {
      if (this.connectivity == null) {
         return false;
      } else {
         NetworkInfo[] infos = this.connectivity.getAllNetworkInfo();
         int count = infos.length;
         boolean connected = false;
         if (count > 0) {
            int length = infos.length;

            for(int index = 0; index < length; ++index) {
               NetworkInfo info = infos[index];
               if (info.getState() == NetworkInfo.State.CONNECTED) {
                  connected = true;
                  break;
               }
            }
         }

         return connected;
      }
   }

   private synchronized boolean isRunning() {
      return this.running;
   }

   /**
    * One task per image the database reports as lacking an address, in the database's order, which
    * is also the processing order.
    */
   private List<AddressResolver.AddressTask> buildTasks() {
      ArrayList list = new ArrayList();
      Iterator iterator = ImageDbManager.getInstance().getImagesWithoutAddress().iterator();

      while(iterator.hasNext()) {
         ImageEntity entity = (ImageEntity)iterator.next();
         AddressResolver.AddressTask task = new AddressResolver.AddressTask();
         task.entity = entity;
         list.add(task);
      }

      return list;
   }

   private synchronized void setRunning(boolean running) {
      this.running = running;
   }

   /**
    * A second call while running stops the old thread. If a new worker starts, the old one sees
    * worker != this and exits quietly. If none starts, running stays false and the old thread ends
    * its loop as the current worker.
    */
   public void startResolving() {
      if (this.isRunning()) {
         this.setRunning(false);
      }

      if (this.pending != null) {
         this.pending.clear();
         this.pending.addAll(this.buildTasks());
      }

      if (this.pending != null && !this.pending.isEmpty() && this.hasNetwork()) {
         this.setRunning(true);
         this.worker = new AddressResolver.ResolveThread();
         this.worker.start();
      }
   }

   /**
    * The copy and clear happen inside the posted runnable under the lock. Entities the worker adds
    * after the copy are kept for the next call, and the listener's list is not affected by the
    * clear.
    */
   public void notifyResults() {
      if (this.listener != null) {
         this.handler.post(new Runnable() {
            public void run() {
               List<Object> copy;
               synchronized (AddressResolver.this.results) {
                  copy = new ArrayList(AddressResolver.this.results);
                  AddressResolver.this.results.clear();
               }
               AddressResolver.this.listener.onResults(copy);
            }
         });
      }
   }

   public void setListener(AddressResolver.ResultListener listener) {
      this.listener = listener;
   }

   public interface ResultListener {
      void onResults(List<Object> results);
   }

   class AddressTask implements Runnable {
      public ImageEntity entity;

      /**
       * 任务完成
       */
      private void finish() {
         // Persists the entity's new fields, then queues it for the listener.
         ImageDbManager.getInstance().updateImageTimestamp(entity);
         synchronized (results) {
            results.add(entity);
         }
      }

      public boolean equals(Object o) {
         if (this == o) {
            return true;
         } else if (o == null) {
            return false;
         } else if (this.getClass() != o.getClass()) {
            return false;
         } else {
            AddressResolver.AddressTask other = (AddressResolver.AddressTask)o;
            // Two tasks are equal when their entities share a file path.
            return this.entity.getFilePath().equals(other.entity.getFilePath());
         }
      }

      public void run() {
         try {
            // Asks for at most one match; only the first Address is used.
            List addresses = AddressResolver.this.geocoder.getFromLocation(this.entity.getLatitude(), this.entity.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
               Address address = (Address)addresses.get(0);
               StringBuilder builder = new StringBuilder();
               String countryName = address.getCountryName();
               String adminArea = address.getAdminArea();
               String subAdminArea = address.getSubAdminArea();
               String locality = address.getLocality();
               String subLocality = address.getSubLocality();
               String thoroughfare = address.getThoroughfare();
               // 简称：依次取第一个非空的区域名
               String shortName = null;
               if (subAdminArea != null) {
                  shortName = subAdminArea;
               }
               // Example: subAdminArea "" and locality "Town" gives shortName "" after the first
               // step, which counts as empty, so "Town" replaces it.
               if (TextUtils.isEmpty(shortName) && locality != null) {
                  shortName = locality;
               }
               if (TextUtils.isEmpty(shortName) && adminArea != null) {
                  shortName = adminArea;
               }
               if (TextUtils.isEmpty(shortName) && countryName != null) {
                  shortName = countryName;
               }
               // Parts are joined from most specific to broadest with "," and no spaces. Example:
               // thoroughfare "Main St", locality "Town", country "Land", others empty, gives
               // "Main St,Town,Land". Each non-empty part is also stored in its own entity field.
               if (!TextUtils.isEmpty(thoroughfare)) {
                  builder.append(thoroughfare);
                  this.entity.setStreet(thoroughfare);
               }

               if (!TextUtils.isEmpty(subLocality)) {
                  // A separator goes in only after earlier text, so the result never starts with a
                  // comma.
                  if (!TextUtils.isEmpty(builder)) {
                     builder.append(",");
                  }
                  builder.append(subLocality);
                  this.entity.setPlace(subLocality);
               }

               if (!TextUtils.isEmpty(locality)) {
                  if (!TextUtils.isEmpty(builder)) {
                     builder.append(",");
                  }
                  builder.append(locality);
                  this.entity.setCity(locality);
               }

               if (!TextUtils.isEmpty(subAdminArea)) {
                  if (!TextUtils.isEmpty(builder)) {
                     builder.append(",");
                  }
                  builder.append(subAdminArea);
                  this.entity.setDistrict(subAdminArea);
               }

               if (!TextUtils.isEmpty(adminArea)) {
                  if (!TextUtils.isEmpty(builder)) {
                     builder.append(",");
                  }
                  builder.append(adminArea);
                  this.entity.setProvince(adminArea);
               }

               if (!TextUtils.isEmpty(countryName)) {
                  if (!TextUtils.isEmpty(builder)) {
                     builder.append(",");
                  }
                  builder.append(countryName);
                  this.entity.setCountry(countryName);
               }

               // Only here does a successful lookup store the full address and go through
               // finish(). Every task, found or not, is counted in the finally block.
               if (!TextUtils.isEmpty(builder) && !"unknow_address".equals(builder.toString())) {
                  this.entity.setFullAddress(builder.toString());
                  if (!TextUtils.isEmpty(shortName)) {
                     this.entity.setTown(shortName);
                  }

                  this.finish();
               }
            }
         } catch (Exception e) {
         } finally {
            // If the worker is stopped early, done stays below total and this event is not posted
            // for that run.
            done++;
            if (done == total) {
               // 地址解析完毕，发送事件
               MainThreadBus.getInstance().post(PositionedImage.of(0));
            }
         }
      }
   }

   class ResolveThread extends Thread {
      public void run() {
         // Counts are reset per thread, so each run reports against its own queue size.
         AddressResolver.this.total = AddressResolver.this.pending.size();
         AddressResolver.this.done = 0;

         // Ends when a newer worker replaces this one, running is cleared, or the queue is empty.
         // Tasks run in sequence on this thread, so blocking geocoder calls stay off the caller's
         // thread.
         while(AddressResolver.this.worker == this && AddressResolver.this.running && !AddressResolver.this.pending.isEmpty()) {
            AddressResolver.AddressTask task = (AddressResolver.AddressTask)AddressResolver.this.pending.remove(0);
            task.run();
         }

         // Only the current worker clears running and notifies. A replaced thread must not clear
         // the flag its successor just set.
         if (AddressResolver.this.worker == this) {
            AddressResolver.this.setRunning(false);
            AddressResolver.this.notifyResults();
         }
      }
   }
}
