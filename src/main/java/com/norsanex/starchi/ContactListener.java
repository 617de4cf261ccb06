package com.norsanex.starchi;

import org.jbox2d.common.Vec2;

import physics.engine.dynamics.CollisionListener;
import physics.engine.dynamics.PhysicsBody;
import physics.engine.dynamics.contacts.Contact;

final class ContactListener implements CollisionListener 
{

	final GameRenderer parent;
	
	ContactListener(GameRenderer parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Handles one ordering of the pair. onContact calls it both ways, so a ball meeting a portal
	 * is caught whichever shape comes first.
	 */
	private void handleContact(PhysicsBody a, PhysicsBody b)
	{
		if (parent.balls.contains(a) && parent.portalEntrances.contains(b))
		{
			// Read before destroyBody below, while the ball body still exists.
			GameRenderer.dragTarget = a.getLinearVelocity();
				
			// One pending body is queued per exit, so a single ball entering yields as many bodies
			// as there are exits.
			for (Object c : parent.portalExits)
			{
				Vec2 pos = ((PhysicsBody)c).getPosition();
				parent.addPendingBody(pos.x, pos.y);
			}
			
			parent.balls.remove(a);
			parent.physicsWorld.destroyBody(a);
			
			//play teleport sound
			GameRenderer.playTeleportSound();
		}
	}
	
	@Override
	public void onContact(Contact contact) 
	{
		PhysicsBody bodyA = contact.shape1.getBody();
		PhysicsBody bodyB = contact.shape2.getBody();
		
		//first check if any of the bodies are portal entrances
		//if so add pending bodies at their exits
		handleContact(bodyA, bodyB);
		handleContact(bodyB, bodyA);
		
		//check if ball is in bodyA and collectable is in bodyB
		if (parent.balls.contains(bodyA) && parent.collectables.contains(bodyB))
		{
			LevelObject obj = (LevelObject)bodyB.getUserData();
			
			// The active flag makes the sound play once per collectable, even if contact with it
			// repeats.
			if (obj.active)
			{
				//Play the unlock item sound
				GameRenderer.playEggCrackSound();
								
				obj.active = false;
			}
		}
				
		//check if ball is in bodyB and collectable is in bodyA
		if (parent.balls.contains(bodyB) && parent.collectables.contains(bodyA))
		{
			LevelObject obj = (LevelObject)bodyA.getUserData();
			
			if (obj.active)
			{
				//Play the unlock item sound
				GameRenderer.playEggCrackSound();

				
				obj.active = false;
			}
		}
		
		// Target hits are tested in both orders, and each order runs the same scoring steps.
		if (parent.balls.contains(bodyB) && parent.targets.contains(bodyA))
		{
			parent.playTargetCollision();
			parent.computeStars();
			GameRenderer.startSparkle();
			parent.enableEditing();
			if (parent.balls.size() > 0)
			{
				GameRenderer.playHitSound();
			}
			
			// Unlike the portal path, these bodies are dropped from the list but are not passed to
			// destroyBody.
			int mark = parent.balls.size();
			
			while (mark > 0)
			{
				parent.balls.remove(--mark);
			}
		}
		
		if (parent.balls.contains(bodyA) && parent.targets.contains(bodyB))
		{
			parent.playTargetCollision();
			parent.computeStars();
			GameRenderer.startSparkle();
			parent.enableEditing();
			if (parent.balls.size() > 0)
			{
				GameRenderer.playHitSound();
			}
			
			int mark = parent.balls.size();
			
			while (mark > 0)
			{
				parent.balls.remove(--mark);
			}
		}
	}
}
