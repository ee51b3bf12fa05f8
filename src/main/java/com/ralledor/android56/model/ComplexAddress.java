/*
 * Holds one party's name, phones and place as plain serializable strings: province, city and
 * district each by id and by name, plus a street location. Every field is set and read only
 * through its own accessor pair.
 */
package com.ralledor.android56.model;

import java.io.Serializable;

/**
 * A party with its phones and its place: province, city and district by id and name, and the
 * street location.
 */
public class ComplexAddress implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies, such as ones passed in Intent extras,
	 * readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each id and name pair is stored separately, and no setter checks that the two agree.
	 */
	private String province_id, province_name;
	private String city_id, city_name;
	private String district_id, district_name;
	private String location_name;
	private String party_name;
	/**
	 * All phones are kept together in one string.
	 */
	private String phones;

	public String getProvince_id() { return province_id; }
	public void setProvince_id(String province_id) { this.province_id = province_id; }
	public String getProvince_name() { return province_name; }
	public void setProvince_name(String province_name) { this.province_name = province_name; }
	public String getCity_id() { return city_id; }
	public void setCity_id(String city_id) { this.city_id = city_id; }
	public String getCity_name() { return city_name; }
	public void setCity_name(String city_name) { this.city_name = city_name; }
	public String getDistrict_id() { return district_id; }
	public void setDistrict_id(String district_id) { this.district_id = district_id; }
	public String getDistrict_name() { return district_name; }
	public void setDistrict_name(String district_name) { this.district_name = district_name; }
	public String getLocation_name() { return location_name; }
	public void setLocation_name(String location_name) { this.location_name = location_name; }
	public String getParty_name() { return party_name; }
	public void setParty_name(String party_name) { this.party_name = party_name; }
	public String getPhones() { return phones; }
	public void setPhones(String phones) { this.phones = phones; }
}
