package android.enhance.wzlong.dao;

import java.io.Serializable;

/**
 * Base of the entities that carry a long primary key named id.
 */
public class IdEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
