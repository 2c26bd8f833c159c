/*
 * Immutable league with its country; only id and name can be read back, and the country fields
 * have no getters.
 */
package tests.objects;

public class LeagueDTO {
	private final int id;
	private final String name;
	private final int countryId;
	private final String countryName;

	public LeagueDTO(int id, String name, int countryId, String countryName) {
		this.id = id;
		this.name = name;
		this.countryId = countryId;
		this.countryName = countryName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
