/*
 * Builds pronounceable random passwords from a SecureRandom: getPass mixes digits with words whose
 * consonants and vowels alternate, and main prints twenty eight-character samples.
 */
package de.fendedor.ipsi.concertchat.usermanagement.server;

import java.security.SecureRandom;
import java.util.Random;

public class PassGenerator {

  private Random random = new SecureRandom ( );

  public static void main (String [ ] args) {
    PassGenerator ps = new PassGenerator ( );
    for (int i=0; i<20; i++)
      System.out.println (ps.getPass (8));
  }

  public String getPass (int length) {
    StringBuffer pass = new StringBuffer ( );
    // A coin flip picks the layout: either digit, digit, word or word, digit, word.
    int beginWithNumber = random.nextInt (2);

    if (beginWithNumber == 1) {
      // begin with a number
      pass.append (getRandomNumber ( ));
      length --;
    }
    if (beginWithNumber != 1) {
      // begin with a word
      int wordLength = random.nextInt (length) ;
      pass.append (getRandomWord (wordLength));
      length -= wordLength;
    }
    pass.append (getRandomNumber ( ));
    // For length 8 starting with a 3-letter word, 5 remain after the word and 4 after the digit,
    // so a 4-letter word ends the 8-character password.
    if (--length == 0) return pass.toString ( );
    pass.append (getRandomWord (length));
    return pass.toString ( );
  }

  private String getRandomWord (int length) {
    StringBuffer word = new StringBuffer ( );
    for (int i=0; i < length; i++) {
      // Even positions get a consonant and odd ones a vowel, so words read like "bako".
      if ((i % 2) == 0) word.append (getRandomConsonant ( ));
      if ((i % 2) != 0) word.append (getRandomVocal ( ));
    }
    return word.toString ( );
  }

  private int getRandomNumber ( ) {
    return random.nextInt (10);
  }

  private char getRandomVocal ( ) {
    char vocal = 'a';
    int index = random.nextInt (5)+1;
    switch (index) {
    case 1: vocal = 'a';
      break;
    case 2: vocal = 'e';
      break;
    case 3: vocal = 'i';
      break;
    case 4: vocal = 'o';
      break;
    case 5: vocal = 'u';
      break;
    }
    return vocal;
  }

  private char getRandomConsonant ( ) {
    char consonant = 'b';
    // The index is shifted to 1..21 so each case picks one of the 21 consonants, and the initial
    // value is never kept.
    int index = random.nextInt (21)+1;
    switch (index) {
    case 1: consonant = 'b';
      break;
    case 2: consonant = 'c';
      break;
    case 3: consonant = 'd';
      break;
    case 4: consonant = 'f';
      break;
    case 5: consonant = 'g';
      break;
    case 6: consonant = 'h';
      break;
    case 7: consonant = 'j';
      break;
    case 8: consonant = 'k';
      break;
    case 9: consonant = 'l';
      break;
    case 10: consonant = 'm';
      break;
    case 11: consonant = 'n';
      break;
    case 12: consonant = 'p';
      break;
    case 13: consonant = 'q';
      break;
    case 14: consonant = 'r';
      break;
    case 15: consonant = 's';
      break;
    case 16: consonant = 't';
      break;
    case 17: consonant = 'v';
      break;
    case 18: consonant = 'w';
      break;
    case 19: consonant = 'x';
      break;
    case 20: consonant = 'y';
      break;
    case 21: consonant = 'z';
      break;
    }
    return consonant;
  }

}
