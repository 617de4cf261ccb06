package com.norsanex.starchi;

/**
 * One object of a level. Its physics body keeps it as user data, read back with getUserData().
 */
final class LevelObject
{
	float x, y, angle, density, restitution, halfWidth, halfHeight, timer;
	int state, type;
	boolean active, movable;
}
