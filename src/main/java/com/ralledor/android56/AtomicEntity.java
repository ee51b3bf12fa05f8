package com.ralledor.android56;

/**
 * An id with its name, as the server hands out the party, client, station and person of a login.
 */
public class AtomicEntity {
	private String id;
	private String name;

	public AtomicEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
