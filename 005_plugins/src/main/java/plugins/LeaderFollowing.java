package plugins;

import main.Flock;

import galbeRa.Behaviours;
import galbeRa.Boids;
import galbeRa.Entity;

/**
 * Leader Following Behaviour.
 *
 *
 */
public class LeaderFollowing extends Behaviours {

	/** leader */
	private Boids  leader;

	/** follow flag */
	private boolean follow = false;

	/** old speed */
	private double  old;

	/** ctor */
	public LeaderFollowing() {
        super();
		leader = null;
    }

	/** static ctor */
	static {
		System.out.println("chargement du plugin de comportement: \""+"Suivi de leader"+"\"...");
		leadershipRange = 0.0;  // as an out-of-range...
	}

	/**
	 * Returns the identifier of the new behaviour's plugin
	 *
	 * @return The identifier of the new behaviour's plugin
	 */
	public String getBehaviour() { return "Seeker"; }

	/**
	 * Moves the boid towards the flock's leader, then follows it while it stays in range
	 *
	 * @param original This entity
	 * @param who The perceived entity (target of new behaviour)
	 * @param where Flock surrounding where boid is
	 *
	 * @return true if new behaviour must be executed
	 */
	public boolean actsOn(Boids original, Entity who, Flock where) {
		double a;
		double b;

		if (leadershipRange == 0) {
			leadershipRange = (1.5 * where.minDist);
		}
		if (leader == null) {
			leader = lookForNewLeader(where);
			follow = false;
		}

		// Check state...
		if (	(leader != null)
			&&	((! leader.isLeader()) || (! where.contains(leader))) ) {
			// No more leader
			System.out.println("["+original.getName()+"]: No more leader");
			leader = null;
			follow = false;
			return false;
		}
		if ((leader != null) && (original.equals(leader)))
			return false;

		if ((leader != null) && (! follow)) {
			/**
			 * Sampling direction to leader.
			 */
			a = original.directionVersPoint(leader.getPosX(), leader.getPosY());
			// distance to leader.
			b = original.distanceDepuisUnPoint(leader.getPosX(), leader.getPosY());
			original.changeDir(a);
			original.move(original.getAccel());

			// start here, am I behind my leader ?
			if (where.minDist < b && b <= leadershipRange) {
				System.out.println("["+original.getName()+"]: I'm following ["+leader.getName()+"]");
				original.changeDir(leader.getHeading());
				old = original.getSpeed();
				original.setSpeed(leader.getSpeed());
				follow = true;
				original.extraStuff();
			}
		}
		else {
			if (leader == null)
				return false;

			// is my leader still in sight ?
			b = original.distanceDepuisUnPoint(leader.getPosX(), leader.getPosY());
			if (	(where.minDist < b)	&& (b <= leadershipRange) ) {
				original.changeDir(leader.getHeading());
				original.move();
			}
			else {
				// I lose my leader...
				System.out.println("["+original.getName()+"] I lose my leader");
				original.changeDir((original.getHeading()+((Math.random()<0.5)? 0.05 : -0.05)) % (2*Math.PI));
				original.setSpeed(old);
				original.move(original.getAccel());
				follow = false;
			}
		}

		return true;
	}

	/** leadership range */
	private static double leadershipRange;

	/**
	 * Apply the rule of smallest accrochage for computing who is behind the leader
	 *
	 * @param original the boid tested for lag
	 * @param test double-part : test0 is for testing if speed and leader's one must be similar or not, test1 is for accrochage
	 * @param clearance clearance to keep
	 *
	 * @return true if the boid is behind the leader
	 */
	private boolean isBehind(Boids original, boolean test, double clearance) {

		double alphaLeader = leader.getHeading()%(2*Math.PI);
		double alphaBoid   = original.getHeading()%(2*Math.PI);

		int leaderX = leader.getPosX(); int leaderY = leader.getPosY();
		int currentX = original.getPosX(); int currentY = original.getPosY();

		double d = original.distanceDepuisUnPoint(leaderX, leaderY);

		int lesgrandes = (int) Math.max(Math.max(leader.getHeight(), leader.getWidth()), Math.max(original.getHeight(), original.getWidth()));

		boolean test1 = (clearance+lesgrandes < d && d <= leadershipRange+lesgrandes);
		boolean test0 = (alphaLeader == alphaBoid);

		if (!test1) return false;

		// first quadrant
		if (0 <= alphaLeader && alphaLeader < Math.PI/2) 
			return (test)? ((currentX >= leaderX) && (currentY <= leaderY) && test1 && test0) : ((currentX >= leaderX) && (currentY <= leaderY) && test1);
		
		else if (Math.PI/2 <= alphaLeader && alphaLeader < Math.PI)
			return (test)? ((currentX <= leaderX) && (currentY <= leaderY) && test1 && test0) : ((currentX <= leaderX) && (currentY <= leaderY) && test1);
		else if (Math.PI <= alphaLeader && alphaLeader < (3*Math.PI/2))
			return (test)? ((currentX <= leaderX) && (currentY >= leaderY) && test1 && test0) : ((currentX <= leaderX) && (currentY >= leaderY) && test1);
		else if ((3*Math.PI/2) <= alphaLeader && alphaLeader < 2*Math.PI)
			return (test)? ((currentX >= leaderX) && (currentY >= leaderY) && test1 && test0) : ((currentX >= leaderX) && (currentY >= leaderY) && test1);

		System.out.println("returning");
		return false;
	}

	/**
	 * Looks in the way to find a new leader *
	 * @param where the surrounding to check
	 *
	 * @return that new leader if any, null otherwise
	 */
	private Boids lookForNewLeader(Flock where) {
		Boids leader = null;
		Entity tested;

		for (int i = 0; i < where.population(); i++) {
			tested = where.getEntity(i);
			if (tested.getType() == Entity.IS_BOID) {
				if(((Boids)tested).isLeader()) {
					return (Boids)tested;
				}
				leader = null;
			}
		}
		
		return null;
	}

}
