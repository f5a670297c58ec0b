/*
 * Regex checks for form input: each method runs one of four patterns, compiled once in the
 * constructor, against the whole string with matches(), so a partial match fails. Each pattern
 * needs at least one character, so an empty string never passes.
 */
package fensavio.niuniagotuje;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator { 
 
 private Pattern emailPattern; 
 private Pattern loginPattern;
 private Pattern personPattern; 
 private Pattern messagePattern; 
 
 /**
  * Each check replaces this shared matcher, so one instance must not serve overlapping calls from
  * several threads.
  */
 private Matcher matcher; 
  
 private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"; 
 private static final String LOGIN_PATTERN="^[A-Za-z0-9]+$";
 private static final String PERSON_PATTERN="^[A-Za-zżźćńółęąśŻŹĆĄŚĘŁÓŃ]+$";
 private static final String MESSAGE_PATTERN="^[A-Z0-9a-zżźćńółęąśŻŹĆĄŚĘŁÓŃ\\.\\,\\%\\(\\)\\s\\!\\;\\:\\-\\/]+$";
 
 public boolean checkMail(String mail){
      //validate mail address
      matcher = emailPattern.matcher(mail);
      return matcher.matches(); 
	 
 }
 
 /**
  * Compares the two strings by content; a null f throws NullPointerException.
  */
 public boolean checkFisN(String f,String s){
	 return f.equals(s);
	 
 }
 
 
 public boolean checkLogin(String login){
     //validate login
     matcher = loginPattern.matcher(login);
    return matcher.matches(); 
	 
 }
 
 public boolean checkPerson(String person){
     //validated against the message pattern
     matcher = messagePattern.matcher(person);
    return matcher.matches(); 
	 
 }
 
 public boolean checkString(String person){
     //letters only, Polish diacritics included
     matcher = personPattern.matcher(person);
    return matcher.matches(); 
	 
 }
 public boolean checkMess(String mess){
     //validate message text
     matcher = messagePattern.matcher(mess);
    return matcher.matches(); 
	 
 }
 
 public Validator(){ 
  //Initialize email pattern 
  emailPattern = Pattern.compile(EMAIL_PATTERN); 
  //initialize person pattern
  personPattern = Pattern.compile(PERSON_PATTERN);
  //initialize login pattern
  loginPattern = Pattern.compile(LOGIN_PATTERN);
  //initialize message pattern
  messagePattern = Pattern.compile(MESSAGE_PATTERN);
 } 
 
}
