/*
 * Holds an immutable count of present days and leaves for one staff member, identified by name and
 * user id. Values are fixed at construction and can only be read. Equality and hashing cover all
 * four fields.
 */
package ssg.dodladairy1.model;

import java.util.Objects;

public class SupervisorFieldStaffActivitiesCount {
    /**
     * The fields are final but package-private, so code in the same package can read them directly
     * without the getters.
     */
    final String name;
    final String userId;
    final int present;
    final int leaves;


    public SupervisorFieldStaffActivitiesCount(String name, String userId, int present, int leaves) {
        this.name = name;
        this.userId = userId;
        this.present = present;
        this.leaves = leaves;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public int getPresent() {
        return present;
    }

    public int getLeaves() {
        return leaves;
    }

    /**
     * Two counts are equal only when name, user id, present and leaves all match; two entries for
     * the same user id with different tallies are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupervisorFieldStaffActivitiesCount that = (SupervisorFieldStaffActivitiesCount) o;
        return present == that.present && leaves == that.leaves && Objects.equals(name, that.name) && Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, userId, present, leaves);
    }

    @Override
    public String toString() {
        return "SupervisorFieldStaffActivitiesCount{" +
                "name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", present=" + present +
                ", leaves=" + leaves +
                '}';
    }
}
