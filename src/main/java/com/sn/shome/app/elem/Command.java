/*
 * Lists 25 commands, Cmd1 to Cmd25, each carrying its own number as a decimal string from
 * getValue; for example, Cmd12 yields "12".
 */
package com.sn.shome.app.elem;

/**
 * 命令
 */
public enum Command {

	Cmd1("1"), Cmd2("2"), Cmd3("3"), Cmd4("4"),

	Cmd5("5"), Cmd6("6"), Cmd7("7"),

	Cmd8("8"), Cmd9("9"),

	Cmd10("10"), Cmd11("11"),

	Cmd12("12"), Cmd13("13"),

	Cmd14("14"), Cmd15("15"),

	Cmd16("16"), Cmd17("17"),

	Cmd18("18"), Cmd19("19"),

	Cmd20("20"), Cmd21("21"),

	Cmd22("22"), Cmd23("23"),

	Cmd24("24"), Cmd25("25");

	private String value;

	Command(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
