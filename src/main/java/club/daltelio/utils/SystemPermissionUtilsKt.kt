package club.daltelio.utils
