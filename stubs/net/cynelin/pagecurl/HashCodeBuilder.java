/* Stand-in for the page-curl renderer library's HashCodeBuilder: combines values into one hash code. */
package net.cynelin.pagecurl;

public class HashCodeBuilder {
    private int mHash = 17;

    public HashCodeBuilder append(int value) {
        mHash = mHash * 37 + value;
        return this;
    }

    public HashCodeBuilder append(long value) {
        return append((int) (value ^ (value >>> 32)));
    }

    public int toHashCode() {
        return mHash;
    }
}
