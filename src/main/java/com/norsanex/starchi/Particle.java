package com.norsanex.starchi;

/**
 * One particle of a ball's trail, in world units.
 */
final class Particle
{
	float x, y, size;
}
