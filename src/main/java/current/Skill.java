/*
 * Static skill table, indexed directly by the skill ids in Player.SKILLS; get returns the shared
 * table object, which CommandWindow compares by reference.
 */
package current;

/* 技能表 */
public final class Skill
{
	// 名字、被动、野外可用、威力、每次休息的使用次数（0 为不限）
	private static final SkillData[] TABLE =
	{
		new SkillData( "治疗", false, true, 20, 3 ),
		new SkillData( "火球", false, false, 25, 0 )
	};

	public static SkillData get( int id )
	{
		return TABLE[id];
	}
}
