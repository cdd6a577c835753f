/*
 * Presents the collection stored under one key of a MapOwner's map as a live List and adjusts the
 * owner's totalSize by the size change of each add, remove, retain and clear call. Reads first
 * call refresh: an empty top-level view re-reads the map, and a sub-list view throws
 * ConcurrentModificationException once its parent's collection has been replaced. Writes change
 * the delegate, adjust totalSize, then call storeInMap when an empty collection gains elements or
 * removeIfEmpty when it loses its last one. Both of those walk up to the top-level view, which is
 * the only one that touches the map. subList hands out views whose parent is always that top-level
 * view.
 */
package app.ui;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;

// List view of the values stored under one key of the owner's map; sub-lists share the top-level view's collection.
public class NestedCollectionView extends AbstractCollection implements List {
   public final Object key;
   /**
    * Left non-final because refresh can replace it on the top-level view.
    */
   public Collection delegate;
   /**
    * Null for the top-level view; subList sets it to the top-level view even when called on a
    * sub-list.
    */
   public final NestedCollectionView parent;
   /**
    * A snapshot of the parent's collection taken at construction, compared by identity in refresh.
    */
   public final Collection parentDelegate;
   public final MapOwner root;
    /**
     * Holds the same MapOwner as root; the methods use the two fields interchangeably.
     */
    public final MapOwner owner;

   public NestedCollectionView(MapOwner mapOwner, Object key, List delegate, NestedCollectionView parent) {
      super();
      this.owner = mapOwner;
      this.root = mapOwner;
      this.key = key;
      this.delegate = delegate;
      this.parent = parent;
      Collection parentCollection;
      if (parent == null) {
         parentCollection = null;
      } else {
         parentCollection = parent.delegate;
      }

      this.parentDelegate = parentCollection;
   }

   /**
    * Puts the full top-level collection, not a sub-list slice, back under the key, since
    * removeIfEmpty removes the key once the collection empties.
    */
   public final void storeInMap() {
       NestedCollectionView parent = this.parent;
      if (parent != null) {
         parent.storeInMap();
      } else {
          Map map = this.root.map;
          Object key = this.key;
          Collection delegate = this.delegate;
         map.put(key, delegate);
      }

   }

   @Override
   public final void clear() {
       // size() refreshes first, so the count subtracted from totalSize is taken from the current
       // collection.
       int size = this.size();
      if (size != 0) {
         this.delegate.clear();
         this.root.totalSize -= size;
          this.removeIfEmpty();
      }

   }

   @Override
   public final boolean contains(Object element) {
       this.refresh();
      return this.delegate.contains(element);
   }

   @Override
   public final boolean containsAll(Collection elements) {
       this.refresh();
      return this.delegate.containsAll(elements);
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         this.refresh();
         return this.delegate.equals(other);
      }
   }

   // Re-reads the collection from the map when this top-level view is empty; sub-lists fail if their parent's collection changed.
   public final void refresh() {
       NestedCollectionView parent = this.parent;
      if (parent != null) {
         parent.refresh();
         // An identity mismatch means the backing slice belongs to a collection the parent no
         // longer uses.
         if (parent.delegate != this.parentDelegate) {
            throw new ConcurrentModificationException();
         }
      } else if (this.delegate.isEmpty()) {
          Collection collection = (Collection) this.root.map.get(this.key);
         if (collection != null) {
            this.delegate = collection;
         }
      }
   }

   @Override
   public final Object get(int index) {
       this.refresh();
      return ((List)this.delegate).get(index);
   }

   /**
    * The top-level view checks its own full collection, so emptying a sub-list slice keeps the key
    * while other elements remain.
    */
   public final void removeIfEmpty() {
       NestedCollectionView parent = this.parent;
      if (parent != null) {
         parent.removeIfEmpty();
      } else if (this.delegate.isEmpty()) {
          this.root.map.remove(this.key);
      }

   }

   @Override
   public final int hashCode() {
       this.refresh();
      return this.delegate.hashCode();
   }

   @Override
   public final int indexOf(Object element) {
       this.refresh();
      return ((List)this.delegate).indexOf(element);
   }

   @Override
   public final Iterator iterator() {
       this.refresh();
      return new IteratorWrapper(this);
   }

   @Override
   public final int lastIndexOf(Object element) {
       this.refresh();
      return ((List)this.delegate).lastIndexOf(element);
   }

   @Override
   public final ListIterator listIterator() {
       this.refresh();
      return new ListIteratorWrapper(this);
   }

   @Override
   public final ListIterator listIterator(int index) {
       this.refresh();
      return new ListIteratorWrapper(this, index);
   }

   @Override
   public final Object remove(int index) {
       this.refresh();
       // A bad index throws here, before totalSize or the map is touched.
       Object o = ((List)this.delegate).remove(index);
      this.owner.totalSize--;
      this.removeIfEmpty();
      return o;
   }

   @Override
   public final boolean removeAll(Collection elements) {
      // size() on the next line also performs the refresh before the delegate is used.
      if (elements.isEmpty()) {
         return false;
      } else {
          int size = this.size();
         boolean removeAll = this.delegate.removeAll(elements);
         if (removeAll) {
            int newSize = this.delegate.size();
            MapOwner mapOwner = this.root;
            // Example: size 5, with two matching elements removed, gives newSize 3, and totalSize
            // changes by -2.
            mapOwner.totalSize += newSize - size;
            this.removeIfEmpty();
         }

         return removeAll;
      }
   }

   @Override
   public final boolean retainAll(Collection elements) {
       // Throws NullPointerException on a null argument before anything is changed.
       elements.getClass();
       int size = this.size();
       boolean retainAll = this.delegate.retainAll(elements);
      if (retainAll) {
         int size2 = this.delegate.size();
         this.root.totalSize += size2 - size;
         this.removeIfEmpty();
      }

      return retainAll;
   }

   @Override
   public final Object set(int index, Object element) {
       this.refresh();
      // Replacing an element leaves the size unchanged, so totalSize and the map are not touched.
      return ((List)this.delegate).set(index, element);
   }

   @Override
   public final int size() {
       this.refresh();
      return this.delegate.size();
   }

   @Override
   public final List subList(int fromIndex, int toIndex) {
       this.refresh();
      List subList = ((List)this.delegate).subList(fromIndex, toIndex);
      NestedCollectionView parent = this.parent;
      if (parent == null) {
          parent = this;
      }

       MapOwner mapOwner = this.owner;
      Object key = this.key;
      return subList instanceof RandomAccess ? new RandomAccessWrapper(mapOwner, key, subList, parent) : new NestedCollectionView(mapOwner, key, subList, parent);
   }

   @Override
   public final void add(int index, Object element) {
       this.refresh();
      // Emptiness is recorded before the insert so that storeInMap runs only for the first
      // element.
      boolean isEmpty = this.delegate.isEmpty();
      ((List)this.delegate).add(index, element);
      this.owner.totalSize++;
      if (isEmpty) {
          this.storeInMap();
      }
   }

   @Override
   public final boolean addAll(int index, Collection elements) {
      if (elements.isEmpty()) {
         return false;
      } else {
          int size = this.size();
         boolean allResult = ((List)this.delegate).addAll(index, elements);
         if (allResult) {
            int len = this.delegate.size() - size;
            this.owner.totalSize += len;
            // Example: an empty view given three elements adds 3 to totalSize and stores the
            // collection under the key.
            if (size == 0) {
                this.storeInMap();
                allResult = true;
            }
         }

         return allResult;
      }
   }

   @Override
   public final boolean add(Object element) {
       this.refresh();
       boolean isEmpty = this.delegate.isEmpty();
      boolean add = this.delegate.add(element);
      // totalSize changes only when the delegate reports that the element was added.
      if (add) {
          this.root.totalSize++;
         if (isEmpty) {
             this.storeInMap();
             return true;
         }
      }

      return add;
   }

   @Override
   public final boolean addAll(Collection elements) {
      if (elements.isEmpty()) {
         return false;
      } else {
          int size = this.size();
         boolean addAllResult = this.delegate.addAll(elements);
         if (addAllResult) {
            int len = this.delegate.size() - size;
            this.root.totalSize += len;
            if (size == 0) {
                this.storeInMap();
                addAllResult = true;
            }
         }

         return addAllResult;
      }
   }

   @Override
   public final boolean remove(Object element) {
       this.refresh();
      // Only a successful removal lowers totalSize, and it can leave the collection empty so that
      // the key is removed.
      boolean removed = this.delegate.remove(element);
      if (removed) {
          this.root.totalSize--;
          this.removeIfEmpty();
      }
      return removed;
   }

   @Override
   public final String toString() {
       this.refresh();
      return this.delegate.toString();
   }
}
