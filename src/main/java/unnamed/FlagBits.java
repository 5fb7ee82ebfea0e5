/*
 * Four single-bit int masks with the values 1, 2, 4 and 8.
 */
package unnamed;

public interface FlagBits {
    int FLAG_8 = 0x01<<3;
    int FLAG_4 = 0x01<<2;
    int FLAG_2 = 0x01<<1;
    int FLAG_1 = 0x01;
}
