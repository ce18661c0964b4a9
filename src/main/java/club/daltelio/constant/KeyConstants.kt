package club.daltelio.constant
