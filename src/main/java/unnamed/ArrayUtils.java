/*
 * Small helpers for sorted primitive arrays: null-tolerant equality, binary search over a filled
 * prefix, and rounding a capacity up to bucket sizes.
 */
package unnamed;

class ArrayUtils {

   static final int[] EMPTY_INT_ARRAY = new int[0];
   static final long[] EMPTY_LONG_ARRAY = new long[0];
   static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];


   public static int alignedIntSize(int count) {
      // Converts rounded bytes back to elements: 10 ints is 40 bytes, rounded to 52, so 13; a
      // count of 0 still gives 1.
      return roundUpAllocSize(count * 4) / 4;
   }

   public static int alignedLongSize(int count) {
      return roundUpAllocSize(count * 8) / 8;
   }

   public static boolean equalsNullSafe(Object first, Object second) {
      boolean equal;
      // True for one reference, both null included, or when first.equals(second).
      if(first != second && (first == null || !first.equals(second))) {
         equal = false;
      } else {
         equal = true;
      }

      return equal;
   }

   // Returns the index of value, or the bitwise complement of its insertion point.
   static int binarySearch(int[] array, int end, int value) {
      // end arrives as the count of sorted entries in use and becomes the last valid index.
      --end;
      int low = 0;

      while(low <= end) {
         // + binds before >>>, so this halves low + end unsigned.
         int mid = low + end >>> 1;
         int midValue = array[mid];
         if(midValue < value) {
            low = mid + 1;
         } else {
            if(midValue <= value) {
               low = mid;
               return low;
            }

            end = mid - 1;
         }
      }

      // Searching {2, 5, 9} with end 3 for 6 stops with low at 2, returned as -3.
      low = ~low;
      return low;
   }

   // Returns the index of value, or the bitwise complement of its insertion point.
   static int binarySearch(long[] array, int end, long value) {
      --end;
      int low = 0;

      while(low <= end) {
         int mid = low + end >>> 1;
         long midValue = array[mid];
         if(midValue < value) {
            low = mid + 1;
         } else {
            if(midValue <= value) {
               low = mid;
               return low;
            }

            end = mid - 1;
         }
      }

      low = ~low;
      return low;
   }

   public static int roundUpAllocSize(int size) {
      int shift = 4;

      int result;
      while(true) {
         if(shift >= 32) {
            result = size;
            break;
         }

         // Candidates run 4, 20, 52, 116 and so on; the first not below size is returned.
         result = (1 << shift) - 12;
         if(size <= result) {
            break;
         }

         ++shift;
      }

      return result;
   }
}
