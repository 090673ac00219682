/*
 * Pairs a Group with its GroupMember list as a SuperParser response model; either use the full
 * constructor or fill the no-arg one with setters.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

import java.util.List;

public class GroupInfo extends SuperParser{

	public GroupInfo() {
		super();
	}
	/**
	 * Keeps the given list reference as is, without copying it.
	 */
	public GroupInfo(Group group,List<GroupMember> relations){
		super();
		this.group=group;
		this.relations=relations;
	}
	List<GroupMember> relations;
	Group group;
	public List<GroupMember> getRelations() {
		return relations;
	}
	public void setRelations(List<GroupMember> relations) {
		this.relations = relations;
	}
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
}
