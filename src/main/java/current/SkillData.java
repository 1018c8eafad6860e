/*
 * Data for one skill. CommandWindow heals by power and limits each rest to uses, and
 * ExtraCommand.healParty refills the party's remaining count from uses.
 */
package current;

/* 一个技能 */
public final class SkillData
{
	public String name;
	public boolean passive;
	// 能否在野外使用
	public boolean fieldUsable;
	public int power;
	// 每次休息的使用次数，0 为不限
	public int uses;

	SkillData( String name, boolean passive, boolean fieldUsable, int power, int uses )
	{
		this.name = name;
		this.passive = passive;
		this.fieldUsable = fieldUsable;
		this.power = power;
		this.uses = uses;
	}
}
