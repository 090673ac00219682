/*
 * Wraps a mutable list of GroupMember entries, offering chainable add and addAll calls and a
 * subList that copies a range of entries into a new wrapper.
 */
package com.renvitro.app.core.androidpn.model;

import java.util.ArrayList;
import java.util.List;

public class GroupRelationList {
    List<GroupMember> groupRelations = new ArrayList<GroupMember>();

    public GroupRelationList() {
    }

    public List<GroupMember> get() {
        return groupRelations;
    }

    /**
     * The list passed in is stored by reference, not copied, so later add calls also change the
     * caller's list.
     */
    public void set(List<GroupMember> groupRelations) {
        this.groupRelations = groupRelations;
    }

    public GroupRelationList add(GroupMember friendRelation) {
        groupRelations.add(friendRelation);
        return this;
    }

    public GroupRelationList addAll(List<GroupMember> friendRelations) {
        this.groupRelations.addAll(friendRelations);
        return this;
    }

    /**
     * The result holds its own ArrayList, so adding to it leaves this list unchanged; an
     * out-of-range pair throws, as List.subList does.
     */
    public GroupRelationList subList(int fromIndex, int toIndex) {
        GroupRelationList result = new GroupRelationList();
        result.addAll(groupRelations.subList(fromIndex, toIndex));
        return result;
    }
}
