/*
 * Pairs a parent id with a value and compares both fields, so two instances with the same id and
 * equal values count as one key in hash-based collections.
 */
package cn.melnotec.app.utils.xutils.view;

public class ViewInjectInfo {
    public int parentId;
    public Object value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewInjectInfo)) return false;

        ViewInjectInfo that = (ViewInjectInfo) o;

        if (parentId != that.parentId) return false;
        if (value == null) {
            return that.value == null;
        } else {
            return value.equals(that.value);
        }

    }

    @Override
    public int hashCode() {
        int result = value.hashCode();
        result = 31 * result + parentId;
        return result;
    }
}
