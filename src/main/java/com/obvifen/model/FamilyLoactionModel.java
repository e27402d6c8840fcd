/*
 * Record of one stored location for an account, with boxed ids and coordinates and text
 * timestamps.
 */
package com.obvifen.model;

public class FamilyLoactionModel {

	public Long id;
	public String code;
	public String create_time;
	public String update_time;
	public Long accountId;
	public Double latitude;
	public Double longitude;
	/**
	 * Text fields are quoted, and unset numbers print as null.
	 */
	@Override
	public String toString() {
		return "FamilyLoactionModel{" +
				"id=" + id +
				", code='" + code + '\'' +
				", create_time='" + create_time + '\'' +
				", update_time='" + update_time + '\'' +
				", accountId=" + accountId +
				", latitude=" + latitude +
				", longitude=" + longitude +
				'}';
	}
}
