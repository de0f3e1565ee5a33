package unnamed;

/**
 * Every tokenizing call refills one shared static list, so each split discards the segments of the
 * call before it.
 */
public final class StringSplitter {
	private static ObjectQueue strings = new ObjectQueue(64, "StringSplitter.strings");

	/**
     * Split a string at each character and push into the buffer.
     * @return Number of segments from the string (number of items added to the string array).
     */
    public static int splitInto(TextBuffer str, char dividerChar, char previousColumnChar,
    		char escapeChar, TextBuffer[] buffer) {
    	// With no divider in the string, buffer[0] gets a copy of the whole string and 1 is
    	// returned.
    	tokenize(str, dividerChar, previousColumnChar, escapeChar);

    	if (strings.count == 0) {
    		buffer[0] = TextBuffer.obtainCopy(str);
    		return 1;
    	}

		if (buffer.length >= strings.count) {
			strings.copyTo((Object[])buffer);
		}
		else {
			// Nothing is copied here, but the segment count is still returned.
			SystemUtil.logError("Container array (TextBuffer[]) is not big enough to hold string segment in \"" + str + "\"");
		}

		return strings.count;
    }
    
    
    public static TextBuffer[] split(TextBuffer str, char c) {
    	// Passing '\0' turns off both spill-over merging and escape handling.
    	return splitSegments(str, c, '\0', '\0');
    }

    
    private static TextBuffer[] splitSegments(TextBuffer str, char dividerChar, char previousColumnChar, char escapeChar) {
    	tokenize(str, dividerChar, previousColumnChar, escapeChar);

    	if (strings.count == 0) {
    		return new TextBuffer[] { TextBuffer.obtainCopy(str) };
    	}

        return (TextBuffer[])strings.copyTo(new TextBuffer[strings.count]);
    }

    
    /**
     * Leaves the segments in 'strings'; the list stays empty when no divider occurs outside an
     * escaped section.
     */
    private static void tokenize(TextBuffer str, char dividerChar, char previousColumnChar,
    		char escapeChar) {
    	strings.clear();
    	int segmentStart = 0;
    	boolean inEscapeSection = false;

    	int len = str.length;
    	TextBuffer segment;
    	TextBuffer sb;
    	
    	for (int i = 0; i < len; i++) {
    		char c = str.charAt(i);
    		
    		// check for escape characters; toggle whether in an escaped section
    		// don't put this under an 'else if' since an escape char can also be a divider.
    		if (escapeChar != '\0' && c == escapeChar) {
    			inEscapeSection = !inEscapeSection;
    		}

            // segment of string is found.
    		if (c == dividerChar && !inEscapeSection) {
    			// i - segmentStart is the segment length; for "ab,cd" at i = 2 it is 2.
    			segment = str.substring(segmentStart, i - segmentStart);
    			segment.trim();
    			
    			// A segment lacking previousColumnChar is merged with the last one; with no
    			// earlier segment it is dropped.
    			if (previousColumnChar != '\0' && segment.indexOf(previousColumnChar) == -1) {
    				// A spill-over is encountered. Append the segment to a copy of the last segment.
    				int countColumns = strings.count;
    				if (countColumns > 0) {
    					sb = (TextBuffer)strings.get(countColumns - 1);
    					sb = TextBuffer.obtainCopy(sb);
    					// add the divider character to the segment in case it was part of the data.
    					sb.append(dividerChar);
    					sb.append(segment);
    					// The merged copy takes the place of the segment it extends.
    					((TextBuffer)strings.get(countColumns - 1)).free();
    					strings.removeAt(countColumns - 1);
    					strings.add(sb);
    				}
    			}
    			else {
    				strings.add(segment);
    			}
    			
    			segmentStart = i + 1;
    		}
    	}

    	// The text after the last divider is added as it is, without the spill-over check.
    	if (strings.count != 0) {
	    	// Add segment after last divider.
			segment = str.substring(segmentStart, len - segmentStart);
			segment.trim();
			
			strings.add(segment);
    	}
    }


    public static void splitAtChar(String s, char ch, TextBuffer leftBuffer, TextBuffer rightBuffer) {
        int chPos = s.indexOf(ch);

        // A position of 0 counts like no match: for "=x" all of it goes left and right is empty.
        if (chPos <= 0) {
        	leftBuffer.setString(s);
            rightBuffer.setString("");
        }
        else {
        	leftBuffer.setFromString(s, 0, chPos);
            rightBuffer.setFromString(s, chPos + 1, s.length() - (chPos + 1));
        }

        leftBuffer.trim();
        rightBuffer.trim();
    }

    
    public static void splitAtCharBuf(TextBuffer s, char ch, TextBuffer leftBuffer, TextBuffer rightBuffer) {
        int chPos = s.indexOf(ch);

        if (chPos <= 0) {
        	leftBuffer.setFrom(s);
            rightBuffer.setString("");
        }
        else {
        	leftBuffer.setFromRange(s, 0, chPos);
            rightBuffer.setFromRange(s, chPos + 1, s.length - (chPos + 1));
        }

        leftBuffer.trim();
        rightBuffer.trim();
    }
    
    
    /**
     * Get the parent dir of the specified resource. Slashes are forward slashes.
     */
    public static String parentPath(String path) {
    	// The trailing slash is kept ("a/b/c.png" gives "a/b/"); a path without a slash comes back
    	// unchanged.
    	String s;
    	TextBuffer sb = TextBuffer.obtainFrom(path);

		int fileStart;
    	if ((fileStart = sb.lastIndexOf('/')) != -1) {
    		sb.setLength(fileStart + 1);
    		s = sb.toString();
    		sb.free();
    	}
    	else {
    		s = sb.toString();
    		sb.free();
    	}
    	
    	return s;
    }
    
    
    /**
     * Returns null for a null resPath; otherwise a buffer from obtainCopy that the caller frees.
     */
    public static TextBuffer joinPath(TextBuffer dirpath, TextBuffer resPath) {
    	// Concatenate the name of the resource file to get the full file path.
		// Resolve the relative file path.
    	
    	if (resPath == null) {
    		return null;
    	}
    	
    	TextBuffer fullPath = TextBuffer.obtainCopy(dirpath);
    	fullPath.append(resPath);
    	
    	// Parent directories are resolved before doubled slashes are collapsed.
    	fullPath.resolveParentDirs();
    	// Collapse doubled forward slashes.
    	fullPath.replace("//", "/");

    	return fullPath;
    }

}
