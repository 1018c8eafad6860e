/*
 * Keeps the party in four slots whose members, hp and skills arrays are indexed in parallel, along
 * with money, an item bag keyed by name and the image cache that AppHost.loadImage fills. Member
 * ids index the static NAMES, MAX_HP, ATTACK and SKILLS tables, and each skill id indexes the
 * Skill table.
 */
package current;

import java.util.Hashtable;
import java.util.Vector;

/* 队伍：成员、金钱、物品与图片缓存 */
public final class Player
{
	// 成员表：名字、最大 HP、攻击力、技能
	public static final String[] NAMES = { "勇者", "法师" };
	public static final int[] MAX_HP = { 60, 40 };
	public static final int[] ATTACK = { 12, 8 };
	private static final int[] SKILLS = { 0, 1 };
	// 图片缓存
	public Hashtable cache = new Hashtable();
	// 各位置上的成员编号，-1 为空
	public int[] members = { -1, -1, -1, -1 };
	public int[] hp = new int[4];
	// 各位置成员的技能 {技能编号, 剩余次数}
	public int[][] skills = new int[4][];
	public int money;
	// 物品名称对应数量
	public Hashtable bag = new Hashtable();

	public Player()
	{
		// A new party starts with member 0 in slot 0 at full HP.
		addMember( 0, 0 );
	}

	/* 每个成员的技能 {技能编号, 剩余次数} */
	public Vector getSkills()
	{
		Vector list = new Vector();
		for ( int slot = 0; slot < 4; slot++ )
		{
			if ( members[slot] >= 0 )
			{
				// Empty slots are skipped, so list position i need not be slot i.
				list.addElement( skills[slot] );
			}
		}
		return list;
	}

	public int getSkillCount()
	{
		return getSkills().size();
	}

	public void addMember( int slot, int id )
	{
		members[slot] = id;
		hp[slot] = MAX_HP[id];
		// The skill entry starts with the full per-rest count from the table, so member 0 gets {0,
		// 3}.
		skills[slot] = new int[] { SKILLS[id], Skill.get( SKILLS[id] ).uses };
	}

	public void removeMember( int slot, int id )
	{
		// The slot is cleared only if it holds that id; skills[slot] is kept, and members being -1
		// is enough for getSkills to skip it.
		if ( members[slot] == id )
		{
			members[slot] = -1;
			hp[slot] = 0;
		}
	}

	public void addMoney( int amount )
	{
		money += amount;
	}

	/* 金钱不会少于 0 */
	public void removeMoney( int amount )
	{
		// For example, 30 money minus 50 leaves 0.
		money = Math.max( 0, money - amount );
	}

	/* 背包中该物品的数量 */
	public int count( String name )
	{
		Integer count = ( Integer )bag.get( name );
		// A name that is not in the bag counts as 0.
		return count == null ? 0 : count.intValue();
	}

	/* 增加（或以负数取走）物品 */
	public void addItem( String name, int amount )
	{
		// Because count supplies 0 for a missing name, adding 2 to an absent item stores 2.
		bag.put( name, new Integer( count( name ) + amount ) );
	}
}
