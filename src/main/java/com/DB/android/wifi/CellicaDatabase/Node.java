package com.DB.android.wifi.CellicaDatabase;

class Node{
	private String Condition;
	public Node Parent;
	public boolean isTruePartIF;
	public boolean isFalsePartIF;
	private Object TruePart;
	private Object FalsePart;
	public String returnedString; 
	public int trutID ,falseID;
	/*Default constructor*/
	public Node()
	{
		Condition=null;
		TruePart = null;
		isFalsePartIF = false;
		FalsePart = null;
		trutID = 0;
	}
	/*set condition statement for the particular node*/
	public void setCondition(String condition)
	{
		Condition=condition;
	}
	/*set true part as a nested IF node*/
	public void setTruePart(Node node)
	{
		isTruePartIF=true;
		TruePart=node;
	}
	/*set false part as a nested IF node*/
	public void setFalsePart(Node node)
	{
		isFalsePartIF=true;
		FalsePart=node;
	}
	/*set true part as a plain statement*/
	public void setTruePart(String node)
	{
		isTruePartIF=false;
		TruePart=node;
	}
	/*set false part as a plain statement*/
	public void setFalsePart(String node)
	{
		isFalsePartIF=false;
		FalsePart=node;
	}
	public String getCondition()
	{
		return Condition;
	}
	public Object getTruePart()
	{
		return TruePart;
	}
	public Object getFalsePart()
	{
		return FalsePart;
	}
}
