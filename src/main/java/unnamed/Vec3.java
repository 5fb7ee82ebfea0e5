package unnamed;

/**
 * A 3D vector of floats, changed in place.
 */
public final class Vec3 {
	public float x, y, z;

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void set(Vec3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	// this = a - b
	public void subtract(Vec3 a, Vec3 b) {
		x = a.x - b.x;
		y = a.y - b.y;
		z = a.z - b.z;
	}

	// this = a x b; a and b may be this
	public void cross(Vec3 a, Vec3 b) {
		// z is written first because no later line reads it; x and y wait in temporaries until
		// every read is done.
		float cx = a.y * b.z - a.z * b.y;
		float cy = a.z * b.x - a.x * b.z;
		z = a.x * b.y - a.y * b.x;
		x = cx;
		y = cy;
	}

	public void flip() {
		x = -x;
		y = -y;
		z = -z;
	}
}
