package com.ralvivan.support.newonu.cmd.gather;

/**
 * One registered ONU command: its id (the family's Cmd1Enum ordinal), name, flags, how long the
 * manager waits for the reply (0 for the manager's default) and the command that builds the text
 * and reads the reply.
 */
public class Cmd {
    public int id;
    public String name;
    public int attribute;
    public int waitTime;
    public ICommand command;
}
