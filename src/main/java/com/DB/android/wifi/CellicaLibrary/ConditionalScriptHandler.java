/*
 * Evaluates a conditional expression string to a number or a string. parse first lifts each
 * double-quoted literal into the variables list and leaves a placeholder name L0, L1 and so on in
 * its place, then uppercases the rest and rewrites XOR, OR, AND and NOT as ||, |, & and ~. It then
 * reads tokens with getToken and descends through parse_level2 (&, |, ||), parse_level3
 * (comparisons), parse_level8 (unary - and ~), parse_level9 (IF), parse_level10 (brackets and
 * argument commas) and parse_number. Each level reads the current token and calls getToken to move
 * on. The one instance from getInstance keeps the expression, position, token, answer and error
 * code in fields, so getAnswer, isAnswerDatatypeDouble and getErrorMessage report the latest parse
 * call.
 */
package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.util.Vector;

public class ConditionalScriptHandler {

	/**
	 * Checked against the raw input, quotes and literal text included.
	 */
	private int EXPR_LEN_MAX = 1000;//Maximum length of mathematical epressions
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static ConditionalScriptHandler formulaHandler;
	/**
	 * Token kinds that getToken stores in token_type; NOTHING marks a token not yet classified.
	 */
	private final byte NOTHING  = -1;
	private final byte DELIMETER = 0;   
	private final byte NUMBER = 1;   
	private final byte VARIABLE = 2;   
	private final byte FUNCTION = 3;   
	private final byte UNKNOWN = 4;   

	/**
	 * Operator ids returned by get_operator_id; they are never compared with token kinds, so OR
	 * sharing 2 with VARIABLE and MINUS sharing 1 with NUMBER does not collide.
	 */
	private final byte AND = 11;   
	private final byte OR = 2;   
	private final byte EQUAL =9;   
	private final byte UNEQUAL =10;   
	private final byte SMALLER =5;   
	private final byte LARGER = 7;   
	private final byte SMALLEREQ = 6;   
	private final byte LARGEREQ = 8;   
	private final byte MINUS = 1;   
	private final byte XOR = 13;   
	private final byte NOT = 14;   
	/**
	 * 0 after a clean parse; lower levels overwrite it without stopping the descent, so parse
	 * returns whichever code was written last.
	 */
	int errCode;
	String errMsg;

	private ConditionalScriptHandler(){

		errCode = 0;
		errMsg = "";
	}

	/**
	 * True only when the last answer is a Double, which is a number or the 1/0 of a comparison; a
	 * null answer throws inside the try and yields false.
	 */
	public boolean isAnswerDatatypeDouble(){

		boolean result = false;

		try{

			if(ans.getClass().getName().endsWith("Double")){

				result = true;

			}

		}catch(Exception e){

		}

		return result;
	}
	/**
	 * A number comes back as text such as 1.0; when ans is null, toString throws and null is
	 * returned.
	 */
	public Object getAnswer(){

		Object ret = null;

		try{

			ret = ans.toString();

		}catch(Exception e){

			ret = ans;
		}

		return ret;
	}
	/**
	 * Codes 4, 11, 12 and 14 return errMsg as set where the failure occurred; any other code
	 * outside 1 to 14, 0 included, falls to the default text.
	 */
	public String getErrorMessage(){
		String errorMessage;
		switch (errCode) {

		case 1:
			errorMessage = "Too long expression, maximum number of characters exceeded";

			break;

		case 2:

			errorMessage = "Empty expression";

			break;

		case 3:
			errorMessage = "Unknown operator";
			break;

		case 4:

			errorMessage = errMsg;
			break;

		case 5:

			errorMessage = "Error Code 5:General exception";
			break;

		case 6:

			errorMessage = "Parentesis ')' missing";
			break;

		case 7:

			errorMessage = "Error Code 7:General exception";
			break;

		case 8:

			errorMessage = "Unexpected end of expression";

			break;

		case 9:

			errorMessage = "Value expected";
			break;

		case 10:
			errorMessage = "Syntax error";
			break;

		case 11:
			errorMessage = errMsg;
			break;

		case 12:
			errorMessage = errMsg;
			break;

		case 13:
			errorMessage = "Error Code 13:Unknown Operation";
			break;

		case 14:

			errorMessage = errMsg;
			break;

		default:
			errorMessage = "Error Code 15:General exception";
			break;
		}
		return errorMessage;

	}
	public static ConditionalScriptHandler getInstance(){

		if(formulaHandler == null){

			formulaHandler = new ConditionalScriptHandler();	
		}

		return formulaHandler;

	}
	/**
	 * Text of each quoted literal, indexed by the number in its L placeholder; rebuilt on every
	 * parse.
	 */
	Vector<String> variables;//Used to store the variables of the expression

	/**
	 * Returns the error code, 0 when the whole expression was consumed; the result is left in ans
	 * for getAnswer.
	 */
	public int  parse(String new_expr){

		String temp = "";
		Character c;
		int i=0;



		try{

			if(new_expr.length() >EXPR_LEN_MAX){

				System.out.println("Too long expression, maximum number of characters exceeded");
				logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:"+"Too long expression, maximum number of characters exceeded");

				errCode = 1;

				return errCode;
			}

			variables = new Vector<String>();//For each new expr make new variables vector			
			expr = "";
			boolean isAppend=false;

			while(i<new_expr.length()){

				c = new_expr.charAt(i);
				i++;

				if(c=='"'){//Strating point either a string constant or string variable

					if(isAppend){

						// temp always starts with the opening quote, so it is never empty here; a
						// backslash before the quote keeps it inside the literal.
						if(temp.charAt(temp.length() - 1) == '\\'){//Escaped quote, stays part of the string

							temp += c;
							continue;
						}else{

							isAppend=false;
							try{

								// Drops the opening quote kept at the start of temp and undoes the
								// escapes, so the literal written as "a\"b" is stored as a"b.
								temp = temp.substring(1, temp.length());
								temp = temp.replace("\\\\","\\");
								temp = temp.replace("\\\"", "\"");
								variables.add(temp);

							}catch(Exception e){

								variables.add("");
							}

							temp = "";
						}

					}else{

						temp = "";
						isAppend=true;
						// The placeholder is written at the opening quote, so "x" = "y" becomes L0
						// = L1 in expr.
						expr = expr +"L"+variables.size();
					}
				}

				// Inside a literal every character goes to temp, the opening quote included;
				// outside one, quotes never reach expr.
				if(isAppend){

					temp += c;
				}else if(c!='"'){//Should not been added in formula

					expr += c;
				}
			}

			// Literals are already lifted out, so case folding and the rewrites touch only
			// operators and names. XOR is replaced before OR, otherwise its OR part would become |
			// and leave X|.
			expr = expr.toUpperCase();
			expr = expr.replaceAll("XOR", "||");
			expr = expr.replaceAll("OR", "|");
			expr = expr.replaceAll("AND","&");
			expr = expr.replaceAll("NOT","~");

			pos=0;
			ans = null;
			errCode = 0;
			errMsg="";

			getToken();
			// At the end of expr, or when it holds only blanks, getToken gives an empty DELIMETER
			// token, meaning nothing to evaluate.
			if(token_type==DELIMETER && token.length()==0){

				System.out.println("Empty expression");
				logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:Empty expression");

				errCode = 2;

				return errCode;
			}

			ans = parse_level2();

			System.out.println("Answer = "+ans);

			// A token left over after the top level means the input was not fully consumed; for
			// 1+2 the result is 1.0 and + has no operator id, giving code 3.
			if(token_type!=DELIMETER || token.length()>0){
				System.out.println("Unknown operator");
				logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:Unknown operator");

				errCode = 3;

				return errCode;
			}

			if(token.length()>0){

				System.out.println("Unexpected part : "+token);
				logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:Unexpected part : "+token);
				errCode = 4;
				errMsg = "Unexpected part : "+token;
				return errCode;
			}

		}catch(Exception e){

			System.out.println("General Exception :"+e);
			logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:GeneralException:"+e);
			errCode = 5;
			return errCode;
		}

		return errCode;
	}

	/**
	 * Lowest precedence, folded left to right: 1<2 & 3<2 gives 1 & 0 = 0.
	 */
	Object parse_level2()
	{		
		int op_id;
		Object ans;

		ans = parse_level3();

		for(op_id = get_operator_id(token); (op_id == AND) || (op_id == OR) || (op_id == XOR) ;op_id = get_operator_id(token)){

			getToken();

			ans =eval_operator(op_id,ans,parse_level3());	
		}

		return ans;
	}


	/**
	 * Comparisons fold left to right, so 1<2=1 is (1<2)=1, which gives 1.
	 */
	Object parse_level3()
	{	
		int op_id;
		Object ans;

		ans = parse_level8();

		for(op_id = get_operator_id(token);op_id == EQUAL || op_id == UNEQUAL || op_id == SMALLER ||
				op_id == LARGER || op_id == SMALLEREQ || op_id == LARGEREQ ; op_id=get_operator_id(token)){

			getToken();

			ans = eval_operator(op_id,ans,parse_level8());	

		}

		return ans;
	}

	/**
	 * A leading - or ~ applies to one parse_level9 operand, which must be a Double; ~ gives 1 for
	 * 0 and 0 for any other value, so NOT 5 gives 0.
	 */
	Object parse_level8()
	{	

		int op_id;
		Object result, ans;

		op_id = get_operator_id(token);

		if(op_id == MINUS || op_id == NOT){
			getToken();

			ans = parse_level9();

			Double doublevalue = ((Double)ans).doubleValue();
			if( op_id == MINUS )
				result = new Double(  -doublevalue.doubleValue() );
			else
			{
				if(doublevalue.doubleValue() ==0.0)
					result = new Double(1);
				else result = new Double(0);
			}

		}else{

			result = parse_level9();

		}

		return result;
	}

	/**
	 * A FUNCTION token other than IF yields null and is not consumed.
	 */
	Object parse_level9()
	{	

		Object ans = null;

		if(token_type == FUNCTION){

			if(token.toUpperCase().equals("IF")){

				ans = parse_level13();	
			}			

		}else{

			ans = parse_level10();
		}
		return ans;
	}

	/**
	 * For IF(cond, a, b) the name is consumed first. The first parse_level10 call sees ( and stops
	 * at the comma, the next two each start at a comma, and the last one consumes ). Both a and b
	 * are evaluated, and a is returned only when cond is exactly 1, so IF(2>1,"y","n") gives y and
	 * a cond of 2 gives b.
	 */
	Object parse_level13(){

		Object arg1, arg2, arg3, arg4;

		getToken();
		arg1 = parse_level10();

		arg2 = parse_level10();
		arg3 = parse_level10();

		arg4 = arg3;

		Double doublevalue = ((Double)arg1).doubleValue();

		if(doublevalue.doubleValue() == 1)arg4 = arg2;

		return arg4;
	}			

	/**
	 * Handles a bracketed subexpression or one comma-led IF argument; any other token goes to
	 * parse_number.
	 */
	Object parse_level10(){

		Object result;

		if( token_type == DELIMETER && (token.equals("(") || token.equals(",")) & token.length()==1){

			getToken();

			result = parse_level2();

			try{

				// A closing ) or a following comma ends the group; otherwise code 6 is recorded
				// but the result is still returned.
				if((token_type != DELIMETER || !token.equals(")") || token.length()==0) && !token.equals(","))
				{

					System.out.println("Parentesis ) missing");
					logHandler.getInstance().appendLogEntry("<FmulHndlr:parse_level10>:Parentesis ) missing");
					errCode = 6;
				}

			}catch(Exception e){

				System.out.println("<FmulHndlr:parse_level10>:"+pos);
				logHandler.getInstance().appendLogEntry("<FmulHndlr:parse_level10>:"+pos);
				errCode = 7;
			}

			// A comma stays as the current token so the next IF argument starts from it; a ) is
			// consumed.
			if(!token.equals(",")){
				getToken();
			}

		}else{

			result = parse_number();
		}		

		return result;
	}

	/**
	 * Numbers become Double and placeholders their literal text. For any other token the error
	 * code is set, the token is not consumed, and the empty string is returned.
	 */
	Object parse_number(){

		Object value="";
		try{

			Double ans;

			switch(token_type){

			case NUMBER:

				// A malformed number such as 1.2.3 makes this throw; the outer catch returns the
				// empty string without setting an error code.
				ans = new Double(token);

				try{

					getToken();

				}catch(Exception e){

				}

				value = ans;
				break;

			case VARIABLE:

				String str = token;
				// The part after the first letter is read as an index, so L1 returns variables[1];
				// a name without a valid index throws and returns the empty string.
				int Index = Integer.parseInt(str.substring(1,str.length()));
				value = variables.elementAt(Index);
				getToken();
				break;

			default:

				if(token.length()==0){

					System.out.println("Unexpected end of expression");
					logHandler.getInstance().appendLogEntry("<FmulHndlr:parse_number>:Unexpected end of expression");
					errCode = 8;

				}else{

					System.out.println("Value expected");
					logHandler.getInstance().appendLogEntry("<FmulHndlr:parse_number>:Value expected");
					errCode = 9;
				}


			}

		}catch(Exception e){


		}

		return value;
	}
	/**
	 * The left operand picks the mode. A Double left compares both sides as numbers; otherwise
	 * both are compared as text, where &, | and || have no case and give 0. For example, "10" <
	 * "9" is 1 by text order, but 10 < 9 is 0.
	 */
	Object eval_operator(int op_id,Object loperand,Object roperand)
	{
		String ld = loperand.getClass().getName();
		try{
			Number ans;
			if(ld.endsWith("Double")){

				Double holder = (Double)loperand;
				double lhs = holder.doubleValue();
				holder = (Double)roperand;
				double rhs = holder.doubleValue();
				double doubleans =0;

				switch(op_id){

				case OR:

					// Logical operators work bitwise on the truncated ints, so 2 & 1 is 0 and 1.9
					// | 0 is 1.
					doubleans =(int)lhs | (int)rhs;

					break;

				case AND:

					doubleans =(int)lhs & (int)rhs;

					break;
				case XOR:

					doubleans =(int)lhs ^ (int)rhs;
					break;

				case EQUAL:

					doubleans = lhs == rhs ? 1:0;

					break;

				case SMALLER:

					doubleans = lhs < rhs ? 1:0;
					break;

				case LARGER:

					doubleans = lhs > rhs ? 1:0;
					break;

				case LARGEREQ:

					doubleans = lhs >= rhs ? 1:0;

					break;
				case SMALLEREQ:

					doubleans = lhs <= rhs ? 1:0;

					break;

				case UNEQUAL:

					doubleans = lhs != rhs ? 1:0;
					break;

				}

				ans = new Double(doubleans);

			}else{

				String lhs = loperand.toString();
				String rhs = roperand.toString();
				double doubleans = 0;

				switch(op_id){

				case EQUAL:

					doubleans = lhs.equals(rhs) ? 1:0;

					break;

				case SMALLER:

					doubleans = lhs.compareTo(rhs) <0 ? 1:0;
					break;

				case LARGER:

					doubleans = lhs.compareTo(rhs) >0 ? 1:0;
					break;

				case LARGEREQ:

					doubleans = lhs.compareTo(rhs) >= 0 ? 1:0;
					break;

				case SMALLEREQ:

					doubleans = lhs.compareTo(rhs) <= 0 ? 1:0;

					break;

				case UNEQUAL:

					doubleans = !lhs.equals(rhs) ? 1:0;
					break;

				}

				ans = new Double(doubleans);
			}

			return ans;

		}catch(Exception e){

			System.out.println("Unknown Operation : "+e);
			logHandler.getInstance().appendLogEntry("<FmulHndlr:eval_operator><"+op_id+"><"+loperand+"><"+roperand+">:Unknown Operation : "+e);
			errCode = 13;
			Integer zero = 0;

			return zero;
		}
	}
	/**
	 * Returns -1 for anything not listed, including ( and the empty token; multi-character tokens
	 * such as <= arrive whole from getToken.
	 */
	int get_operator_id(String operator)
	{

		if(operator.equals(">"))
			return LARGER;

		if(operator.equals("<"))
			return SMALLER;

		if(operator.equals(">="))
			return LARGEREQ;

		if(operator.equals("<="))
			return SMALLEREQ;

		if(operator.equals("="))
			return EQUAL;

		if(operator.equals("<>"))
			return UNEQUAL;			

		if(operator.equals("|"))
			return OR;

		if(operator.equals("||"))
			return XOR;		

		if(operator.equals("&"))
			return AND;		

		if(operator.equals("~"))
			return NOT;				

		if(operator.equals("-"))
			return MINUS;



		return -1;			
	}
	int pos;//Current position in the expression while parsing
	/**
	 * Result of the last parse: a Double, a literal's String, or null.
	 */
	Object ans;
	String expr, token ;
	byte token_type;


	void getToken()
	{
		token_type=-1;

		int tokenLength=0;//Used to calculate the token length
		token="";//First make the token blank
		try{

			if(pos == expr.length()){

				token_type = DELIMETER;
				return;
			}

			while(pos!=expr.length()){

				if(expr.charAt(pos)==' ' || expr.charAt(pos)=='\t'){

					pos++;
					if(pos==expr.length()){
						token_type = DELIMETER;
						return;	
					}
					continue;
				}
				if(pos == expr.length()){

					token_type = DELIMETER;
					return;
				}

				if(expr.charAt(pos)=='-'){

					token_type = DELIMETER;

					token+=expr.charAt(pos);
					pos++;
					tokenLength++;

					return;

				}
				else if(expr.charAt(pos)=='~'){
					token_type = DELIMETER;

					token+=expr.charAt(pos);
					pos++;
					tokenLength++;
					return;
				}else if(expr.charAt(pos)==','){

					token_type = DELIMETER;
					token+=expr.charAt(pos);
					pos++;
					tokenLength++;
					return;
				}else
					if(expr.charAt(pos) =='(' || expr.charAt(pos)==')'){

						token_type = DELIMETER;

						token+=expr.charAt(pos);
						pos++;

						tokenLength++;
						return;

					}else if(isDelimeter(pos)){

						token_type=DELIMETER;
						while(isDelimeter(pos)){ //As long as it is a delimeter

							token = token+ expr.charAt(pos);//Add the chracter into a string

							pos++ ;
							tokenLength++;;
						}							


						return;

					}else if(isDigitDot(pos)){

						// The exponent check reads one character past the digits. When the number
						// ends the expression, that read throws and the empty catch keeps the
						// NUMBER already collected, as in 2<10.
						token_type =  NUMBER;
						while(isDigitDot(pos)){

							token = token+expr.charAt(pos);
							pos++;
							tokenLength++;
						}

						//Exponent part of the number
						if(( ""+expr.charAt(pos)).toString().equalsIgnoreCase("E")){

							token = token+expr.charAt(pos);
							pos++;
							tokenLength++;

							if(expr.charAt(pos)=='+' || expr.charAt(pos)=='-'){

								token = token+expr.charAt(pos);
								pos++;
								tokenLength++;									

							}

							while(isDigit(pos)){
								token = token+expr.charAt(pos);
								pos++;
								tokenLength++;
							}							

						}								

						return;
					}
					else if(isAlpha(pos)){

						while(isAlpha(pos) || isDigit(pos)){

							token = token+expr.charAt(pos);
							pos++;
							tokenLength++;
						}							

						//A name followed by '(' is a function
						int scan = pos;
						// Blanks between a name and ( are skipped only for this look-ahead, so IF
						// (x) is still a FUNCTION while pos stays after the name.
						while(scan < expr.length() && (expr.charAt(scan)==' ' || expr.charAt(scan)=='\t')){

							scan++;

						}

						if( scan < expr.length() && (""+expr.charAt(scan)).equals("(") ){

							token_type = FUNCTION;
							return;
						}

						token_type = VARIABLE;
						return;
					}	else{


						// Any other character, such as #, pulls the rest of the expression into
						// one UNKNOWN token and records code 14.
						token_type = UNKNOWN;
						while(pos!=expr.length()){

							token = token + expr.charAt(pos) ;
							pos++;
							tokenLength++;							

						}

						System.out.println("Syntax error in part : "+ token);
						logHandler.getInstance().appendLogEntry("<FmulHndlr:getToken>:Syntax error in part : "+ token);
						errMsg = "Syntax error in part : "+token;
						errCode = 14;
						return;

					}

			}//End of while loop;		

			token_type = DELIMETER;
			return;

		}catch(Exception e){

		}

	}

	boolean isComma(int pos){

		boolean result = false;

		try{

			String Delimeter = ",";
			if( Delimeter.indexOf(expr.charAt(pos)) != -1)
			{
				result = true;
			}

		}catch(Exception e){

		}

		return result;			
	}

	/**
	 * Each character test returns false past the end of expr because charAt throws inside the try;
	 * that is what stops the scanning loops in getToken.
	 */
	boolean isDelimeter(int pos){

		boolean result = false;

		try{

			String Delimeter = "&|<>=+/*%^!";
			if( Delimeter.indexOf(expr.charAt(pos)) != -1)
			{
				result = true;
			}

		}catch(Exception e){

		}

		return result;	
	}

	/**
	 * Accepts letters of either case and the underscore.
	 */
	boolean isAlpha(int pos){

		boolean result = false;

		try{

			String Alphabets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ_";			
			String str = ""+expr.charAt(pos);
			str = str.toUpperCase();

			if( Alphabets.indexOf(str) != -1)
			{
				result = true;
			}

		}catch(Exception e){

		}

		return result;	
	}

	boolean isDigit(int pos){

		boolean result = false;

		try{

			String Digits = "0123456789";			

			if( Digits.indexOf(expr.charAt(pos)) != -1)
			{
				result = true;
			}

		}catch(Exception e){

		}

		return result;	
	}

	/**
	 * Any number of dots is accepted, so 1.2.3 scans as one NUMBER token.
	 */
	boolean isDigitDot(int pos){

		boolean result = false;

		try{

			String Digits = "0123456789.";			

			if( Digits.indexOf(expr.charAt(pos)) != -1)
			{
				result = true;
			}

		}catch(Exception e){

		}

		return result;	
	}
}
