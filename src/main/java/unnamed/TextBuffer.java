package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/** 
 * Optimized string that uses heap memory and supports direct 
 * character array manipulation.
 */
public final class TextBuffer implements HeapBlock, Poolable {

    /**
     * Shared zero-length array for buffers with no capacity, so an empty buffer needs no heap
     * block and chars is never null until free() is called.
     */
    private static final char[] EMPTY_CHARS = new char[0];
    
    /** All allocated characters the buffer can use */
    public char[] chars;
    
    /** Offset of the first character */
    public int offset;

    /** Length of the buffer */
    public int length;
    
    /** 
     * Capacity of the buffer, total number of reserved 
     * characters inside the buffer, e.g. used and not used 
     */
    public int capacity;
    
    /** 
     * Returns true when this text buffer is 
     * freed and not used any more. 
     */
    public boolean isDone() {
        // Only free() sets chars to null. A reset or recycled buffer holds the shared empty array
        // instead, so it does not count as done.
        return chars == null;
    }
    /**
     * Resets this buffer to an empty buffer with no capacity.
     */
    public void reset() {
        // Size 0 cuts length to 0 and points chars at the shared empty array with offset and
        // capacity 0. No heap block is requested.
        reallocate(0, false);
    }
    

    
    
    /*
     * FACTORY
     */
     
    // Pool that holds text buffer instances
    private static ObjectPool POOL = new ObjectPool(new TextBuffer().getClass(), 500);
    
    /** Obtains an empty text buffer from the pool */
    public static TextBuffer obtain() {
        return (TextBuffer)POOL.obtain();
    }
    
    /**
     * Obtains an empty text buffer from the pool 
     * with a capacity of specified size.
     *
     * @param capacity minimum allocation size
     */
    public static TextBuffer obtainWithCapacity(int capacity) {
        // Capacity is exactly the requested size, without the 32-character slack that
        // ensureCapacity adds.
        TextBuffer buf = (TextBuffer)POOL.obtain();
        buf.reallocate(capacity, false);
        return buf;
    }
    
    /**
     * Obtains a copy of another text buffer from the pool. 
     * Returns null if source buffer is null.
     */
    public static TextBuffer obtainCopy(TextBuffer source) {
        if (source == null) return null;
        TextBuffer buf = (TextBuffer)POOL.obtain();
        buf.setFrom(source);
        return buf;
    }
    
    /**
     * Obtains a text buffer from the specified string. 
     * Returns null if str is null.
     */
    public static TextBuffer obtainFrom(String str) {
        if (str == null) return null;
        TextBuffer buf = (TextBuffer)POOL.obtain();
        buf.setString(str);
        return buf;
    }

    /**
     * Constructs a new empty text buffer.
     * The object pool creates instances from this class so it is public.
     */
    public TextBuffer() {
        reallocate(0, false);
    }

    /** Creates this buffer from the specified string */
    public void setString(String str) {
        if (str == null) return;
        // Length is set before reallocating so that reallocate's shrink rule does not cut it. Copy
        // is false because every slot is overwritten next. A null string leaves the buffer
        // unchanged.
        length = str.length();
        reallocate(length, false);
        int idx = offset;
        for (int i = 0; i < length; i++) {
            chars[idx++] = str.charAt(i);
        }
    }
    
    /**
     * The third argument is a character count, not an end index. For example ("abcdef", 2, 3)
     * gives "cde".
     */
    public void setFromString(String str, int start, int end) {
        if (str == null) return;
        length = end;
        reallocate(length, false);
        int idx = offset;
        for (int i = 0; i < length; i++) {
            chars[idx++] = str.charAt(start + i);
        }        
    }
    
    /** Creates this buffer from the specified string buffer */
    public void setFrom(TextBuffer source) {
        if (source == null) return;
        // Copying from itself would reallocate without copying and could lose the content, so it
        // is skipped.
        if (source == this) return;
        length = source.length;
        reallocate(length, false);
        
        // A source with no array, or with nothing to copy, leaves only the length set.
        if (source.chars != null && length != 0) {
            System.arraycopy(source.chars, source.offset, 
                chars, offset, length);
        }
    }
    
    /**
     * As with setFromString, end is the number of characters copied from source index start.
     */
    public void setFromRange(TextBuffer source, int start, int end) {
        if (source == null) return;
        length = end;
        reallocate(length, false);
        if (source.chars != null && length != 0) {
            System.arraycopy(source.chars, source.offset + start, 
                chars, offset, length);
        }
    }
    
    /** 
     * Sets the length of the string, growing 
     * the capacity when needed.
     */
    public void setLength(int len) {
        // Growth keeps the existing characters. Slots between the old and new length keep whatever
        // the block held.
        ensureCapacity(len);
        length = len;
    }
    
    /**
     *  Frees the heap block and leaves this instance empty. 
     *  Intended for objects that are supposed to be 
     *  returned to pool later.
     */
    public void recycle() {
        // free() releases the heap block and nulls chars. reallocate(0) then installs the shared
        // empty array, so the instance is usable again and isDone() is false.
        free();
        reallocate(0, false);
        length = 0;
    }
    
    /** Compares this text buffer to a string */
    public int compareTo(String str) {
        return compareWithLimit(str, -1);
    }
    
    /**
     * A positive limit compares at most limit characters and returns 0 when that prefix matches,
     * which gives a startsWith check. Otherwise the result is the difference of the first unequal
     * characters, or else the length difference. "abc" vs "abd" gives -1, and "ab" vs "abc" gives
     * -1.
     */
    private int compareWithLimit(String str, int limit) {
        int l = Math.min(length, str.length());
        if (limit > 0) l = Math.min(l, limit);
        
        // find out first of different chars
        int k = 0;
        while ((k < l) && (chars[offset + k] == 
               str.charAt(k))) k++;

        int result = 0;

        // if there are different ones
        if (k != l) {
            result = chars[offset + k] - str.charAt(k);
            
        // if they are identical until the compared length
        // e.g. only one compared string is greater than
        } else {
            // if it is a size limited comparison such as 
            // startsWith etc. all that matter is equality
            if (limit > 0) {
                result = 0;
            } else {
                result = length - str.length();
            }
        }
        return result;
    }
    
    /** Compares this text buffer to another text buffer */
    public int compareTo(TextBuffer other) {
        return compareWithLimit(other, -1);
    }
    
    /**
     * Same rules as the String variant: a positive limit only tests prefix equality.
     */
    public int compareWithLimit(TextBuffer other, int limit) {
        
        int l = Math.min(length, other.length);
        if (limit > 0) l = Math.min(l, limit);
        
        // find out first of different chars
        int k = 0;
        while ((k < l) && (
            chars[offset + k] == other.chars[other.offset + k])) k++;

        int result = 0;

        // if there are different ones
        if (k != l) {
            result = chars[offset + k] - other.chars[other.offset + k];
            
        // if they are identical until the compared length
        // e.g. only one compared string is greater than
        } else {
            // if it is a size limited comparison such as 
            // startsWith etc. all that matter is equality
            if (limit > 0) {
                result = 0;
            } else {
                result = length - other.length;
            }
        }
        return result;
    }
    
    /** Returns a character at specified index */
    public char charAt(int index) {
        // The index is relative to offset and is not checked against length. Only the array bounds
        // are enforced.
        return chars[offset + index];
    }
    
    /** Sets a character at specified index */
    public void setCharAt(int index, char c) {
        chars[offset + index] = c;
    }
    
    /** 
     * Allocates and returns a sub string that 
     * starts with the specified index. Same as 
     * substring(beginIndex, length() - beginIndex)
     */
    public TextBuffer substringFrom(int beginIndex) {
        // Passes a count rather than an end index, so the result runs to the end of the buffer.
        return substring(beginIndex, length - beginIndex);
    }
    
    /**
     * Allocates and returns a sub string that
     * starts with beginIndex and has the
     * specified size.
     */
    public TextBuffer substring(int beginIndex, int size) {
        // A negative begin is moved to 0 without changing size. Returns null when begin is at or
        // past the end, or when size is not positive. Size is cut to what remains, so "hello" with
        // (3, 10) gives "lo". The result comes from the pool.
        if (beginIndex < 0) beginIndex = 0;
        if (beginIndex >= length || size <= 0) return null;
        if (beginIndex + size > length) size = length - beginIndex;
        
        TextBuffer buf = obtainWithCapacity(size);
        System.arraycopy(chars, offset + beginIndex, buf.chars, buf.offset, size);
        buf.length = size;
        return buf;
    }
    
   
    /**
     * Each char is narrowed to its low 8 bits, so characters above 255 lose their high byte.
     */
    public byte[] toBytes() {
        byte[] dst = new byte[length];
        int idx = offset;
        for (int i = 0; i < length; i++) {
            dst[i] = (byte)chars[idx++];
        }
        return dst;
    }
    
    /** Appends a character to the end of this string */
    public void append(char c) {
        ensureCapacity(length + 1);
        chars[offset + length] = c;
        length++;
    }
    
    /** Appends a character buffer content to the end of this string */
    public void append(TextBuffer other) {
        // Space is ensured before copying. If the array is reallocated, the copy still lands in
        // the new array.
        int newLen = length + other.length;
        ensureCapacity(newLen);
        System.arraycopy(other.chars, other.offset, chars, offset + length, other.length);
        length = newLen;
    }
    
    /** Appends a string to the end of this string */
    public void append(String str) {
        int newLen = length + str.length();
        ensureCapacity(newLen);
        str.getChars(0, str.length(), chars, offset + length);
        length = newLen;
    }
    
    /** Appends an int to the end of this string */
    public void appendInt(int value) {
        // The temporary buffer gives its heap block back right after its digits are copied in.
        TextBuffer s = obtain();
        s.setInt(value);
        append(s);
        s.free();
    }

    /** Inserts a string to the specified index. */
    public void insert(String str, int index) {
        // insertGap shifts the tail first, then the string fills the gap. The index must lie
        // within 0 to length.
        int n = str.length();
        insertGap(n, index);
        str.getChars(0, n, chars, offset + index);
    }

    /** Removes characters, deletes specified sub string */
    public void delete(int beginIndex, int size) {
        // Does nothing on an empty buffer or when begin is at or past the end. Size is cut to the
        // tail. For "abcdef" with (1, 2): newLen is 4, and 3 chars ("def") move from index 3 to 1,
        // giving "adef".
        if (length > 0 && beginIndex < length) {
            if (beginIndex + size > length) size = length - beginIndex;
            
            int newLen = length - size;
            int n1 = beginIndex;
            int n2 = beginIndex + size;
            int n3 = newLen - n1;
            System.arraycopy(chars, offset + n2, chars, offset + n1, n3);
            length = newLen;
        }
    }
    
    /** Removes chars specified from beginning */
    public void deleteHead(int size) {
        delete(0, size);
    }
    
    /** Removes chars specified from end */
    public void deleteTail(int size) {
        // Deleting from length - size removes the last size characters.
        delete(length - size, size);
    }
    
    /** 
     * Returns the index of first occurrence of the specified 
     * char. Returns -1 if this string does not contain specified 
     * char.
     */
    public int indexOf(char ch) {
        return indexOf(ch, 0);
    }
    
    /**
     * Scans forward from fromIndex. Returns -1 once fromIndex reaches length, including when it
     * starts there.
     */
    public int indexOf(char ch, int fromIndex) {
        boolean done = false;
        while (!done) {
            // we reached to the end
            if (fromIndex >= length) {
                fromIndex = -1;
                done = true;
                
            // we found it	
            } else if (chars[offset + fromIndex] == ch) {
                done = true;
                
            // advance to next
            } else {
                fromIndex++;
            }
        }
        return fromIndex;
    }
    
    /**
     * Returns the index within this string of the first occurrence 
     * of the specified substring. Returns -1 if this string does 
     * not contain specified substring.
     */
    public int indexOf(String str) {
        return indexOf(str, 0);
    }
    
    /**
     * Returns the index within this string of the first occurrence 
     * of the specified substring. The search starts from the specified 
     * index and advances forward. Returns -1 if this string does not 
     * contain specified substring.
     */
    public int indexOf(String str, int fromIndex) {
        int size;
        // An empty search string always gives -1.
        if ((size = str.length()) <= 0) return -1;
        boolean done = false;
        
        while (!done) {
            // Jumps straight to the next match of the first character. The search stops as soon as
            // the rest of the buffer is shorter than the pattern.
            fromIndex = indexOf(str.charAt(0), fromIndex);
            // we cant find it
            if (fromIndex == -1) { 
                done = true;
                
            // not enough size left 
            } else if (fromIndex + size > length) {
                done = true; fromIndex = -1;
                
            // if 2nd and above chars of sub strings 
            // are not inside
            } else {
                boolean found = true;
                // The loop does not stop at the first mismatch, but the outcome is the same. Any
                // mismatch advances the search by one position.
                for (int i = 1; i < size; i++) {
                    if (str.charAt(i) != chars[offset + (fromIndex + i)]) {
                        found = false;
                    }
                }
                // we found the string
                if (found) {
                    done = true;
                    
                // we did not find, advance one more
                } else {
                    fromIndex++;
                }
            }
        }
        return fromIndex;
    }
    
    /**
     * Returns the index within this string of the first occurrence 
     * of the specified substring. The search starts from the specified 
     * index and advances forward. Returns -1 if this string does not 
     * contain specified substring.
     */
    private int indexOf(TextBuffer buf, int fromIndex) {
        int size;
        if ((size = buf.length) <= 0) return -1;
        boolean done = false;
        
        while (!done) {
            fromIndex = indexOf(buf.charAt(0), fromIndex);
            // we cant find it
            if (fromIndex == -1) { 
                done = true;
                
            // not enough size left 
            } else if (fromIndex + size > length) {
                done = true; fromIndex = -1;
                
            // if 2nd and above chars of sub strings 
            // are not inside
            } else {
                boolean found = true;
                for (int i = 1; i < size; i++) {
                    if (buf.charAt(i) != chars[offset + (fromIndex + i)]) {
                        found = false;
                    }
                }
                // we found the string
                if (found) {
                    done = true;
                    
                // we did not find, advance one more
                } else {
                    fromIndex++;
                }
            }
        }
        return fromIndex;
    }
    
    /**
     * Returns the index within this string of the last  
     * occurrence of the specified character. Returns -1 
     * if this string does not contain the specified character.
     */
    public int lastIndexOf(char ch) {
        // Scans backward from the last character. Gives -1 for an empty buffer or when the char is
        // absent.
        int i = -1;
        if (length > 0) {
            int fromIndex = length - 1;
            boolean done = false;
            
            while (!done) {
                // we reached to the end
                if (fromIndex < 0) {
                    done = true;
                    
                // we found it	
                } else if (chars[offset + fromIndex] == ch) {
                    i = fromIndex;
                    done = true;
                 
                // retract to previous
                } else {
                    fromIndex--;
                }
            }
        }
        return i;
    }
    
    /** Replaces all occurrences of substring with a new substring */
    public void replace(String match, String replacement) {
        // The search restarts after the pasted replacement, so a replacement that contains the
        // match is not replaced again. An empty match is never found, so nothing changes. For a
        // longer replacement the tail is shifted up first. For a shorter one, the surplus is
        // deleted at i and the rest is overwritten.
        int i = 0;
        
        int mlen = match.length();
        int rlen = replacement.length();
        
        while (i != -1) {
            
            // find the first occurrence
            i = indexOf(match, i);
            
            // we found it
            if (i != -1) {
                // shift up rear part
                if (mlen < rlen) insertGap(rlen - mlen, i);
                
                // shift down rear part
                else if (mlen > rlen) delete(i, mlen - rlen);
                
                // paste substitute
                replacement.getChars(0, rlen, chars, offset + i);
                
                // pass over
                i += rlen;
            } 
        }
    }
    
    /** Replaces all occurrences of substring with a new substring */
    public void replace(TextBuffer match, TextBuffer replacement) {
        // Same rules as the String variant. The replacement buffer's content is copied through
        // getChars.
        int i = 0;
        
        int mlen = match.length;
        int rlen = replacement.length;
        
        while (i != -1) {
            
            // find the first occurrence
            i = indexOf(match, i);
            
            // we found it
            if (i != -1) {
                // shift up rear part
                if (mlen < rlen) insertGap(rlen - mlen, i);
                
                // shift down rear part
                else if (mlen > rlen) delete(i, mlen - rlen);
                
                // paste substitute
                replacement.getChars(0, rlen, chars, offset + i);
                
                // pass over
                i += rlen;
            } 
        }
    }
    
    /**
     * end is exclusive and both indices are relative to this buffer's offset.
     */
    private void getChars(int begin, int end, char[] dst, int dstBegin) {
        System.arraycopy(chars, offset + begin, dst, dstBegin, end - begin);
    }
    
    /**
     * Counts the leading characters found in set and removes them with a single delete, so the
     * content is shifted once.
     */
    private void trimLeft(String set) {
        if (length == 0) return;
        int i = 0;
        // move an offset up to a position that is not 
        // one of specified characters
        while (i < length && set.indexOf(chars[offset + i]) != -1) {
            i++;
        }
        if (i > 0) delete(0, i);
    }
    
    /**
     * Only shortens length. No characters move.
     */
    private void trimRight(String set) {
        if (length == 0) return;
        // move an offset down to a position that is not 
        // one of specified characters
        int i = length - 1;
        while (i >= 0 && set.indexOf(chars[offset + i]) != -1) {
            length--;
            i--;
        }
    }
    
    /** Removes whitespaces from head and tail */
    public void trim() {
        trimLeft(" \t\n\r");
        trimRight(" \t\n\r");
    }
    
    /** Removes specified characters from head and tail */
    public void trim(String set) {
        trimLeft(set);
        trimRight(set);
    }
    
    /** Resolves parent directories e.g. /../ */
    public void resolveParentDirs() {
        // Each "/../" is removed together with the segment before it, up to the previous '/'.
        // "/a/b/../c" finds pos 4, walks back to the '/' at 2 with n = 5, and deletes 2..6, giving
        // "/a/c". Without a '/' before it, the deletion starts at 0, so "x/../y" becomes "y".
        int pos = indexOf("/../");
        while (pos != -1) {
            // find the parent path chars
            int n = 4;
            pos--;
            while (pos >= 0) {
                if (chars[offset + pos] == '/') break;
                pos--;
                n++;
            }
            if (pos < 0) pos = 0;
            delete(pos, n);
            pos = indexOf("/../");
        }
    }
    
    public String toString() {
        // A freed buffer prints as an empty string.
        return (chars != null) ? new String(chars, offset, length) : "";
    }
    
    /** Sets this string to the decimal form of an integer */
    public void setInt(int i) {
        // Digits are built in negative space, so Integer.MIN_VALUE needs no negation that would
        // overflow. They are written right to left from slot 32, and the unused head is deleted.
        // 123 fills slots 30..32 and deleteHead(30) leaves "123". -45 fills 31..32, puts '-' at
        // 30, and leaves "-45".
        setLength(33); // max 32 chars to show an integer
        boolean negative = i < 0;
        if (!negative) i = -i;
        
        int n = 32;               
            
        while (i <= -10) {
            chars[offset + n--] = DIGITS[-(i % 10)];
            i /= 10;
        }
        chars[offset + n] = DIGITS[-i];
        if (negative) chars[offset + --n] = '-';
        
        deleteHead(n);
    }
    
    /** 
     * Parses this string as integer. No locale awareness 
     * or non-digit characters are considered, only "-", "+", 
     * and digits are allowed.
     */
    public int parseInt() throws NumberFormatException {
        // The value accumulates as a negative number and is flipped at the end, so "-2147483648"
        // parses. An empty buffer throws.
        int i = 0;
        boolean negative = false;
        int idx = 0;
        int len;
        
        // cant parse empty strings
        if ((len = length) <= 0) { 
            throw new NumberFormatException(toString());
            
        } else {
            // read an optional sign, if exists
            if (charAt(0) == '-') {
                negative = true; idx++;
            } else if (charAt(0) == '+') {
                idx++;
            }

            // first digit
            if (idx < len) {
                int digit = charAt(idx++) - '0';
                if (digit < 0 || digit > 9) {
                    throw new NumberFormatException(toString());
                } 
                i = -digit;
            }
            while (idx < len) {
                int digit = charAt(idx++) - '0';
                if (digit < 0 || digit > 9) {
                    throw new NumberFormatException(toString());
                } 
                i = i * 10 - digit;
            }
            
            if (!negative) {
                // A lone plus sign has no digit either.
                if (idx <= 1 && charAt(0) == '+') {
                    throw new NumberFormatException(toString());
                }
                i = -i;    
            } else {
                // parse error
                if (idx <= 1) {
                    throw new NumberFormatException(toString());
                }        
            }
            return i;
        }
    }
    
    // decimal digits
    private static final char[] DIGITS = { 
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
    };
    
    /**
     * Shared token slots filled by StringSplitter.splitInto. The parse methods that use them cannot run
     * concurrently or nested. The tokens' blocks are freed after the values are read.
     */
    private static TextBuffer[] SCRATCH = new TextBuffer[3];
    
    /** 
     * Parses this string as three ';' separated color 
     * components and combines them to an int color. 
     * Returns -1 if there are not three parts.
     */
    public int parseColor() {
        // Anything other than exactly three tokens returns -1 without parsing.
        if (StringSplitter.splitInto(this, ';', (char)0, (char)0, SCRATCH) == 3) {
            int n = ColorUtil.rgb(SCRATCH[0].parseInt(), 
                SCRATCH[1].parseInt(), SCRATCH[2].parseInt());
            SCRATCH[0].free(); SCRATCH[1].free(); SCRATCH[2].free();    
            return n;
        } else {
            return -1;
        }
    }
    
    /** 
     * Parses this string as three ';' separated floats 
     * and assigns them to the vector. 
     */
    public void parseFloatTriple(Vector3 v) {
        // With other than three tokens the vector is left unchanged.
        if (StringSplitter.splitInto(this, ';', (char)0, (char)0, SCRATCH) == 3) {
            v.set(Float.parseFloat(SCRATCH[0].toString()), 
                 Float.parseFloat(SCRATCH[1].toString()), 
                 Float.parseFloat(SCRATCH[2].toString()));
            SCRATCH[0].free(); SCRATCH[1].free(); SCRATCH[2].free();
        }
    }
    
    /** 
     * Compares this string to the specified object. The result 
     * is true if and only if the argument is not null and is a 
     * text buffer that represents the same sequence of characters 
     * as this object. 
     */
    public boolean equals(Object obj) {
        // Content equality over length characters. Offset and capacity do not matter.
        if (obj == null || !(obj instanceof TextBuffer)) return false;
        
        TextBuffer other = (TextBuffer)obj;
        int len = length;
        if (len != other.length) return false;
        
        int idx1 = offset;
        int idx2 = other.offset;
        for (int i = 0; i < len; i++)
            if (chars[idx1++] != other.chars[idx2++])
                return false;
        
        return true;
    }
    
    /** 
     * Compares this string to the specified string. The result is 
     * true if and only if this String represents the same sequence 
     * of char values as the specified string. 
     */
    public boolean contentEquals(String str) {
        if (str == null) return false;
        int len = length;
        if (len != str.length()) return false;
        
        int idx = offset;
        for (int i = 0; i < len; i++)
            if (chars[idx++] != str.charAt(i))
                return false;
        
        return true;
    }
    
    /** Compares this string to the specified String */
    public boolean equalsIgnoreCase(String str) {
        if (str == null) return false;
        return matchesIgnoreCase(str);
    }
    
    // compares ignoring ASCII letter case
    private boolean matchesIgnoreCase(String str) {
        if (str == null) return false;
        int len = length;
        if (len != str.length()) return false;
        
        for (int i = 0; i < len; i++) {
            int j = charAt(i);
            // Only 'A'..'Z' (65..90) are folded to lower case by adding 32. Other characters must
            // match exactly.
            if (j >= 65 && j <= 90) j += 32;
            int k = str.charAt(i);
            if (k >= 65 && k <= 90) k += 32;
            if (j != k) return false;
        }
        return true;
    }
    
    /**
     * Hash code calculation for the string. High accuracy is 
     * not the primary goal. Maximum character bound for hash 
     * calculation is 65535 characters.
     */
    public int hashCode() {
        // Hashes 32 evenly spaced samples. With 8 chars, adv is 8 and each char is sampled 4
        // times. With 100 chars, the samples reach indices 0..96. Capping count at 65535 keeps
        // count << 5 (at most 2,097,120) well inside int.
        int count = length > 65535 ? 65535 : length;
        if (count == 0) return 0;
          
        // we will calculate 32 step values from the total size
        // so when length is 16 bits at most, we can calculate 
        // in a fixed bound algorithm
        int len = 32;
        int adv = (count << 5) / len; // always positive
        int pos = 0;
        int hash = 0;
        
        for (int i = 0; i < len; i++) {
            hash = 31 * hash;
            int idx = offset + (pos >> 5); // always positive indices
            hash += chars[idx];
            pos += adv;
        }
        return hash;
    }


    /**
     * Shifts the tail right by insertionSize. arraycopy handles the overlapping ranges. The gap
     * keeps stale characters until the caller writes into it.
     */
    private void insertGap(int insertionSize, int fromIndex) {
        int newLen = length + insertionSize;
        ensureCapacity(newLen);
        System.arraycopy(chars, 
            offset + fromIndex, 
            chars, 
            offset + fromIndex + insertionSize, 
            length - fromIndex);
        length = newLen;    
    }

    /**
     * Grows with 32 spare slots to spread out repeated appends. Capacity 10 needing 11 reallocates
     * to 43, keeping the content.
     */
    private void ensureCapacity(int requiredSize) {
        if (requiredSize > capacity) {
            reallocate(requiredSize + 32, true);
        }
    }
    
    /**
     * Shrinking below length also cuts length. A heap call happens only when the capacity actually
     * changes. Size 0 switches to the shared empty array.
     */
    private void reallocate(int size, boolean copy) {
        if (size < length) length = size;
        if (size != 0) {
            if (capacity != size) {
                Application.allocBlock(this, size, copy);
            }    
        } else {
            if (capacity != 0) Application.freeBlock(this);
            chars = EMPTY_CHARS;
            capacity = 0;
            offset = 0;
        }
    }
    
    /**
     * Nulling chars makes isDone() true. Length is left as it was.
     */
    public void free() {
        Application.freeBlock(this);
        chars = null;
        capacity = 0;
    }
    
    /**
     * HeapBlock accessors that map the block's data, offset and size onto chars, offset and
     * capacity.
     */
    public int getIndex() { return 4; }
    public Object getData() { return chars; }
    public void setData(Object data) { this.chars = (char[])data; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getSize() { return capacity; }
    public void setSize(int size) { this.capacity = size; }
}
