package cpf

/** A CPF's check digits, as the Receita Federal computes them. */
object CpfValidator {
    fun isValid(digits: String): Boolean {
        if (digits.length != 11 || !digits.all { it.isDigit() } || digits.all { it == digits[0] }) return false
        val numbers = digits.map { it - '0' }
        fun check(count: Int) = (numbers.take(count).mapIndexed { i, n -> n * (count + 1 - i) }.sum() * 10 % 11).let { if (it == 10) 0 else it }
        return check(9) == numbers[9] && check(10) == numbers[10]
    }
}
