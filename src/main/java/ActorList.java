/*
 * Keeps character sprites in two views: a list in insertion order, for index access, and a table
 * keyed by sprite id, for lookup. Add, remove and clear change both views together.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class ActorList {
   private Vector items = new Vector();
   private Hashtable itemsById = new Hashtable();

   public final void add(CharacterSprite sprite) {
      this.items.addElement(sprite);
      // A second sprite with the same id stays in the list twice, but only the later one is found
      // by id.
      this.itemsById.put(new Integer(sprite.id), sprite);
   }

   public final CharacterSprite findById(int id) {
      return (CharacterSprite)this.itemsById.get(new Integer(id));
   }

   public final CharacterSprite getAt(int index) {
      return (CharacterSprite)this.items.elementAt(index);
   }

   public final void clear() {
      this.items.removeAllElements();
      this.itemsById.clear();
   }

   public final int size() {
      return this.items.size();
   }

   public final void remove(CharacterSprite sprite) {
      this.items.removeElement(sprite);
      this.itemsById.remove(new Integer(sprite.id));
   }
}
