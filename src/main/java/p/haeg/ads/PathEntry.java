/*
 * Describes one reflected field by its declaring class, its name, its type name and a
 * CachedFieldType, and can also hold the live Field. Equality and hashing use only those
 * descriptive values, never the Field. An entry rebuilt without its Field therefore still equals
 * the original. matches tests a Field against the stored names so the live Field can be found
 * again and set.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.util.Objects;

public class PathEntry {

    public CachedFieldType fieldType;
    public String typeName;
    public String qualifiedName;

    /**
     * Marked transient, so serializers that honour the modifier skip it. hasField returns false
     * until setField is called.
     */
    public transient @Nullable Field field;

    public PathEntry(Field field, CachedFieldType fieldType) {
        this.field = field;
        this.fieldType = fieldType;
        this.typeName = field.getType().getName();
        // A field "x" declared in class a.B gives "a.B.x".
        this.qualifiedName = field.getDeclaringClass().getName() + "." + field.getName();
    }

    public @Nullable Field getField() {
        return field;
    }

    public CachedFieldType getFieldType() {
        return fieldType;
    }

    public boolean hasField() {
        return getField() != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathEntry pathEntry = (PathEntry) o;

        return fieldType == pathEntry.fieldType
                && typeName.equals(pathEntry.typeName) && qualifiedName.equals(pathEntry.qualifiedName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldType, typeName, qualifiedName);
    }

    public boolean matches(Field f) {
        String tName = f.getType().getName();
        String qName = f.getDeclaringClass().getName() + "." + f.getName();
        // fieldType is not compared, so only the type name and the qualified name decide a match.
        return tName.equals(typeName) && qName.equals(qualifiedName);
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * Leaves every value null. typeName and qualifiedName must be set before equals or matches is
     * called on such an entry.
     */
    public PathEntry() {
    }
}
