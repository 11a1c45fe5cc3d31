/**
 * Walks a text from position, treating each occurrence of pattern as a delimiter. nextSegment
 * returns the next piece and advances position to the delimiter that ends it. containsPattern and
 * countMatches look ahead from the same position without moving it. overlapping decides whether
 * back-to-back delimiters count as one or each separate.
 */
public final class PatternScanner {

    public ShortString text;
    public ShortString pattern;
    public boolean overlapping;
    public int position;

    public final ShortString nextSegment() {
      short[] chars = ShortStringUtil.unwrap(this.text);
      int patternLength = this.pattern.length();
      int textLength = this.text.length();
      boolean skipLeading = true;
      int index = this.position - 1;

      // Trace with text "a,,b", pattern "," and position 0: the first call stops at the comma at 1
      // and returns "a". The next call skips both commas, moving position to 3, and returns "b".
      while(index < textLength) {
         ++index;
         if(this.matchesAt(chars, index, patternLength)) {
            if(this.position != index || !skipLeading) {
               break;
            }

            // When not overlapping, skipLeading stays true, so a run of delimiters at the start is
            // skipped entirely. When overlapping, only one is skipped, so the next delimiter
            // yields an empty segment.
            skipLeading = !this.overlapping;
            this.position += patternLength;
            index += patternLength - 1;
         }
      }

      ShortString segment = new ShortString(this.text, this.position, index - this.position);
      this.position = index;
      return segment;
   }

    /**
     * Checks pattern-sized chunks from position. When not overlapping, it returns false only when
     * every chunk matches the pattern, e.g. ",," gives false and ",,x" gives true. When
     * overlapping, a second matching chunk also counts as found.
     */
    public final boolean containsPattern() {
      boolean found = false;
      ShortString source = this.text;
      int index = this.position;
      int textLength = source.length();
      int patternLength = this.pattern.length();
      boolean allowRepeat = true;

      while(index < textLength && !found) {
         if(this.matchesAt(ShortStringUtil.unwrap(source), index, patternLength)) {
            if(!allowRepeat) {
               found = true;
            } else {
               allowRepeat = !this.overlapping;
            }
         } else {
            found = true;
         }

         index += patternLength;
      }

      return found;
   }

    public final int countMatches() {
      int count = 0;
      int textLength = this.text.length();
      int patternLength = this.pattern.length();
      ShortString source = this.text;
      boolean lastMatched = false;

      // Offset starts at 1, so the character at position itself is never tested. A 0 character
      // reached right after a non-match adds one final count and ends the loop.
      for(int offset = 1; offset < textLength + 1; ++offset) {
         if(source.charAt(this.position + offset) == 0 && !lastMatched) {
            ++count;
            break;
         }

         if(this.matchesAt(ShortStringUtil.unwrap(source), this.position + offset, patternLength)) {
            // When not overlapping, a run of adjacent matches is counted once; in "a,,b" the two
            // commas give a count of 1 from this branch.
            if(!lastMatched || this.overlapping) {
               ++count;
            }

            lastMatched = true;
            offset += patternLength - 1;
         } else {
            lastMatched = false;
         }
      }

      return count;
   }

   private boolean matchesAt(short[] chars, int start, int length) {
      short[] patternChars = ShortStringUtil.unwrap(this.pattern);

      for(int index = 0; index < length; ++index) {
         if(chars[index + start] != patternChars[index]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Position starts at 0 from the field default; the public constructor always selects
    * non-overlapping mode.
    */
   private PatternScanner(ShortString text, ShortString pattern, boolean overlapping) {
      this.text = new ShortString(text);
      this.pattern = new ShortString(pattern);
      this.overlapping = overlapping;
   }

   public PatternScanner(ShortString text, ShortString pattern) {
      this(text, pattern, false);
   }
}
